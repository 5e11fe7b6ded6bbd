/*
 * The activity's small helpers: click and dialog listeners that run an ActionCallable, the
 * installer hand-off, back handling, window insets, the app languages, the launch link and the
 * release check.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowInsets
import android.window.OnBackInvokedCallback
import uz.qiy40.app.MainActivity
import uz.qiy40.app.api.AndroidRelease

interface Action {
    fun call(): Any?
}

class ClickListener(private val action: Action) : View.OnClickListener {
    override fun onClick(view: View) {
        action.call()
    }
}

class InstallClickListener(
    private val activity: MainActivity,
    private val state: NeedsInstallPermission,
    private val kind: Byte,
) : Action {
    override fun call(): Any {
        activity.updater().installApk(state.apk, ActivityCallback(activity, kind))
        return Unit
    }
}

/** Update now (kind 1) starts the update; Later (kind 0) is ActionCallable's Later. */
class UpdateDialogListener(private val activity: MainActivity, private val kind: Byte) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ActionCallable(activity, if (kind.toInt() == 1) 0 else 3).call()
    }
}

/** Cancelling the optional update dialog counts as Later. */
class UpdateCancelListener(private val activity: MainActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        ActionCallable(activity, 3).call()
    }
}

/** Starts the installer intent that AppUpdater.installApk builds. */
class ActivityCallback(private val activity: Activity, private val kind: Byte) {
    fun start(intent: Intent) {
        activity.startActivity(intent)
    }
}

class BackCallback(private val activity: MainActivity) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        activity.handleBack()
    }
}

/** Pads the root view by the system bars. */
class SystemBarsPadding : View.OnApplyWindowInsetsListener {
    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        view.setPadding(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom,
        )
        return insets
    }
}

enum class Language(val tag: String) { UZ("uz"), RU("ru"), EN("en") }

object IntentLinks {
    fun extractUrl(intent: Intent?): String = intent?.dataString ?: "https://app.example/"
}

object Checks {
    /** A release can be downloaded when it names an http(s) url, a size and a SHA-256. */
    @JvmStatic
    fun isSupported(release: AndroidRelease): Boolean =
        release.url.startsWith("http") && release.bytes > 0 && release.sha256.length == 64

    @JvmStatic
    fun unreachable(value: Any?): Nothing = throw NoWhenBranchMatchedException(value.toString())
}
