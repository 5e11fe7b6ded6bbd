/*
 * Opens a URL in a chosen browser package, picking the launch style from the BrowserSelection
 * given at construction. launchForUrl is the entry point: it waits up to four seconds for a
 * session through SessionRequest, then tries a Trusted Web Activity, a Custom Tab and a plain
 * ACTION_VIEW intent in that order, stopping at the first that starts. Each launcher reports a
 * failed start as false rather than throwing, which is what lets the next one be tried.
 * colorScheme supplies the colour settings of both tab builders.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.widget.ImageView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import uz.qiy40.app.MainActivity

class BrowserLauncher(@JvmField val activity: MainActivity, val target: BrowserSelection) : PendingHolder {
    @JvmField var connection: BrowserConnection? = null
    val ready = CompletableDeferred<CustomTabsSession?>()
    override val pending get() = ready
    val colorScheme = ColorSchemeParams(-3098, -3098, -3098)

    /**
     * Only ActivityNotFoundException becomes false; any other failure from startActivity
     * propagates to the caller.
     */
    fun openInBrowserPackage(uri: Uri, packageName: String): Boolean {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(packageName)
            )
            return true
        } catch (e: ActivityNotFoundException) {
            return false
        }
    }

    /**
     * With a null session the builder is made without one; the package and URI are set on the
     * built intent, which is then started with the builder's options bundle.
     */
    fun launchCustomTab(packageName: String, session: CustomTabsSession?, uri: Uri): Boolean {
        return try {
            val builder = if (session != null) CustomTabsIntentBuilder(session) else CustomTabsIntentBuilder()
            builder.defaultColorScheme = colorScheme.toBundle()
            builder.intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 1)
            builder.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true)
            val customTabs = builder.build()
            val intent = customTabs.intent
            intent.setPackage(packageName)
            intent.data = uri
            activity.startActivity(intent, customTabs.startAnimationBundle)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * Configures the trusted web activity builder's tab builder, storing the same settings again under
     * key 2 of its SparseArray. Splash screen extras are added only when SplashScreenCheck, run on
     * the IO dispatcher, reports support.
     */
    suspend fun launchTrustedWebActivity(packageName: String, session: CustomTabsSession?, uri: Uri): Boolean {
        val builder = TrustedWebActivityIntentBuilder(uri)
        val tabsBuilder = builder.intentBuilder
        tabsBuilder.defaultColorScheme = colorScheme.toBundle()
        var schemes = tabsBuilder.colorSchemes
        // The SparseArray is created only when missing, so an existing one on the builder is
        // reused rather than replaced.
        if (schemes == null) {
            schemes = SparseArray()
            tabsBuilder.colorSchemes = schemes
        }
        schemes.put(2, colorScheme.toBundle())
        tabsBuilder.intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 1)
        val splashSupported = withContext(Dispatchers.IO, SplashScreenCheck(this, packageName, session))
        if (splashSupported) {
            builder.splashScreenParams = Bundle().apply {
                putString(
                    "androidx.browser.trusted.KEY_SPLASH_SCREEN_VERSION",
                    "androidx.browser.trusted.category.TrustedWebActivitySplashScreensV1"
                )
                putInt("androidx.browser.trusted.trusted.KEY_SPLASH_SCREEN_BACKGROUND_COLOR", -3098)
                putInt("androidx.browser.trusted.KEY_SPLASH_SCREEN_SCALE_TYPE", ImageView.ScaleType.CENTER.ordinal)
                putInt("androidx.browser.trusted.KEY_SPLASH_SCREEN_FADE_OUT_DURATION", 300)
            }
        }
        // A RuntimeException becomes false so launchForUrl can fall back to a Custom Tab.
        return try {
            builder.build(session).startWithPermissions(activity)
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    suspend fun launchForUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val selection = target
        var launched = false
        when (selection) {
            NoBrowser -> {}
            is FallbackBrowser -> {
                val packageName = selection.packageName
                launched = openInBrowserPackage(uri, packageName)
            }
            is FirstCandidate -> {
                val packageName = selection.packageName
                // A session that does not arrive within 4000 ms becomes null, and the Custom Tab
                // is then built without one.
                val session = withTimeoutOrNull(4000L, SessionRequest(this, 0)) as CustomTabsSession?
                launched = launchCustomTab(packageName, session, uri) || openInBrowserPackage(uri, selection.packageName)
            }
            is PreferredBrowser -> {
                // Trusted Web Activity first, then a Custom Tab, then the plain browser
                val session = withTimeoutOrNull(4000L, SessionRequest(this, 1)) as CustomTabsSession?
                if (session != null) {
                    // Returning here skips the fallbacks; when no session arrived, the Trusted Web
                    // Activity is never attempted.
                    if (launchTrustedWebActivity(selection.packageName, session, uri)) return true
                }
                launched = launchCustomTab(selection.packageName, session, uri) || openInBrowserPackage(uri, selection.packageName)
            }
        }
        // NoBrowser leaves this false.
        return launched
    }

    companion object
}
