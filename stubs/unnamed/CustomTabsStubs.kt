/*
 * Stand-in for the parts of androidx.browser that BrowserLauncher calls (androidx is not served):
 * a Custom Tabs session, the Custom Tab intent and its builder, colour scheme settings and the
 * trusted web activity intent builder. They make real VIEW intents with the extras that a browser
 * reads.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.SparseArray

/** A session with the browser's Custom Tabs service. */
class CustomTabsSession(val component: ComponentName?, val binder: IBinder?)

/** Puts the session's binder on the intent and aims it at the session's browser. */
private fun Intent.forSession(session: CustomTabsSession?) {
    putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", session?.binder) })
    session?.component?.let { setPackage(it.packageName) }
}

/** The built Custom Tab: the intent and its start options. */
class CustomTabsIntent(@JvmField val intent: Intent, @JvmField val startAnimationBundle: Bundle?)

/** Custom Tab intent builder with the default colour scheme and the per-scheme ones. */
class CustomTabsIntentBuilder(session: CustomTabsSession? = null) {
    @JvmField val intent = Intent(Intent.ACTION_VIEW)
    @JvmField var colorSchemes: SparseArray<Bundle>? = null
    @JvmField var defaultColorScheme: Bundle? = null

    init {
        intent.forSession(session)
    }

    fun build(): CustomTabsIntent {
        defaultColorScheme?.let { intent.putExtras(it) }
        colorSchemes?.let { schemes ->
            val all = Bundle()
            for (i in 0 until schemes.size()) all.putBundle(schemes.keyAt(i).toString(), schemes.valueAt(i))
            intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", all)
        }
        return CustomTabsIntent(intent, null)
    }
}

/** Colour scheme settings: toolbar, secondary toolbar and navigation bar colours. */
class ColorSchemeParams(private val toolbar: Int, private val secondaryToolbar: Int, private val navigationBar: Int) {
    fun toBundle(): Bundle = Bundle().apply {
        putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbar)
        putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbar)
        putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBar)
    }
}

/** Trusted web activity intent builder for a Uri. */
class TrustedWebActivityIntentBuilder(private val uri: Uri) {
    @JvmField val intentBuilder = CustomTabsIntentBuilder()
    @JvmField var splashScreenParams: Bundle? = null

    /** The trusted web activity intent for the session's browser. */
    fun build(session: CustomTabsSession?): TaggedHolder {
        val intent = intentBuilder.build().intent
        intent.forSession(session)
        intent.data = uri
        intent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true)
        splashScreenParams?.let { intent.putExtra("androidx.browser.trusted.EXTRA_SPLASH_SCREEN_PARAMS", it) }
        return TaggedHolder(intent)
    }
}
