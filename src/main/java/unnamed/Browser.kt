/*
 * Finds the installed browsers, says which one MainActivity.bindBrowser chose, keeps the Custom
 * Tabs service connection and answers BrowserLauncher's two waits: the session and whether the
 * browser shows trusted web activity splash screens.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

const val CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService"

sealed class BrowserSelection

object NoBrowser : BrowserSelection()

class FallbackBrowser(val packageName: String) : BrowserSelection()

class FirstCandidate(val packageName: String) : BrowserSelection()

class PreferredBrowser(val packageName: String) : BrowserSelection()

data class BrowserApp(val packageName: String, val default: Boolean, val customTabs: Boolean)

object AppLister {
    /** The apps that open http and https links, each once. */
    fun listApps(packageManager: PackageManager): List<BrowserApp> {
        val links = listOf("http://", "https://").map {
            Intent(Intent.ACTION_VIEW, Uri.parse(it)).addCategory(Intent.CATEGORY_BROWSABLE)
        }
        val default = packageManager.resolveActivity(links[1], PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName
        return links.flatMap { packageManager.queryIntentActivities(it, PackageManager.MATCH_ALL) }
            .map { it.activityInfo.packageName }
            .distinct()
            .map { name ->
                val service = Intent(CUSTOM_TABS_SERVICE).setPackage(name)
                BrowserApp(name, name == default, packageManager.queryIntentServices(service, 0).isNotEmpty())
            }
    }
}

/** Default browsers first, then by package name. */
class PackageComparator(private val kind: Int) : Comparator<BrowserApp> {
    override fun compare(a: BrowserApp, b: BrowserApp): Int =
        compareValues(b.default, a.default).takeIf { it != 0 } ?: a.packageName.compareTo(b.packageName)
}

interface PendingHolder {
    val pending: Deferred<*>
}

/** Completes the launcher's ready with the session once the Custom Tabs service is connected. */
class BrowserConnection(private val launcher: BrowserLauncher) : ServiceConnection {
    var appContext: Context? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        launcher.ready.complete(CustomTabsSession(name, service))
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        launcher.ready.complete(null)
    }
}

/** Waits for the launcher's ready and gives its session, or null. */
internal class SessionRequest(private val launcher: BrowserLauncher, private val kind: Int) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        (if (kind == 0) awaitPendingTask(launcher) else awaitPendingTaskAgain(launcher)).invoke(scope)
}

/** Whether the browser's Custom Tabs service declares trusted web activity splash screens. */
internal class SplashScreenCheck(
    private val launcher: BrowserLauncher,
    private val packageName: String,
    private val session: CustomTabsSession?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        launcher.activity.packageManager
            .queryIntentServices(Intent(CUSTOM_TABS_SERVICE).setPackage(packageName), PackageManager.GET_RESOLVED_FILTER)
            .any { it.filter?.hasCategory("androidx.browser.trusted.category.TrustedWebActivitySplashScreensV1") == true }
}
