/*
 * Stand-in for the parts of androidx.browser that BrowserLauncher calls (androidx is not served):
 * t4 is a Custom Tabs session, s4 builds a Custom Tab intent, r0 holds colour scheme settings
 * (g()) or builds a trusted web activity intent for a Uri. They make real VIEW intents with the
 * extras that a browser reads.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.SparseArray

/** A session with the browser's Custom Tabs service. */
class t4(val component: ComponentName?, val binder: IBinder?)

/** Puts the session's binder on the intent and aims it at the session's browser. */
private fun Intent.forSession(session: t4?) {
    putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", session?.binder) })
    session?.component?.let { setPackage(it.packageName) }
}

/** The built Custom Tab: the intent (a) and its start options (b). */
class CustomTabs(@JvmField val a: Any, @JvmField val b: Any?)

/** Custom Tab intent builder; e is the default colour scheme, d the per-scheme ones. */
class s4(session: t4? = null) {
    @JvmField val a = Intent(Intent.ACTION_VIEW)
    @JvmField var d: SparseArray<Bundle>? = null
    @JvmField var e: Bundle? = null

    init {
        a.forSession(session)
    }

    fun a(): CustomTabs {
        e?.let { a.putExtras(it) }
        d?.let { schemes ->
            val all = Bundle()
            for (i in 0 until schemes.size()) all.putBundle(schemes.keyAt(i).toString(), schemes.valueAt(i))
            a.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", all)
        }
        return CustomTabs(a, null)
    }
}

class r0 private constructor(private val colors: IntArray?, private val uri: Uri?) {
    /** Colour scheme settings: toolbar, secondary toolbar and navigation bar colours. */
    constructor(toolbar: Int, secondaryToolbar: Int, navigationBar: Int) :
        this(intArrayOf(toolbar, secondaryToolbar, navigationBar), null)

    /** Trusted web activity builder for a Uri. */
    constructor(uri: Uri) : this(null, uri)

    @JvmField val b: Any = s4()
    @JvmField var c: Bundle? = null

    fun g(): Bundle = Bundle().apply {
        putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colors!![0])
        putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", colors[1])
        putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", colors[2])
    }

    /** The trusted web activity intent for the session's browser. */
    fun c(session: t4?): TaggedHolder {
        val intent = (b as s4).a().a as Intent
        intent.forSession(session)
        intent.data = uri
        intent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true)
        c?.let { intent.putExtra("androidx.browser.trusted.EXTRA_SPLASH_SCREEN_PARAMS", it) }
        return TaggedHolder(intent)
    }
}
