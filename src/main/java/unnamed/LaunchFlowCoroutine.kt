/*
 * Runs one activity action chosen by the byte label: collecting update progress, downloading,
 * dismissing the update, loading status, or launching the URL in a browser. Each branch reads its
 * state from the MainActivity, and every branch except the collecting one returns Unit.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import uz.qiy40.app.MainActivity
import uz.qiy40.app.R

internal class LaunchFlowCoroutine(private val activity: MainActivity, b: Byte) : suspend (CoroutineScope) -> Unit {
    private val label: Byte = b

    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run(): Any? {
        when (label.toInt()) {
            0 -> {
                val events = activity.updater().progressEvents
                val collector = TaggedHolder(activity, 5.toByte())
                // Collecting a StateFlow does not complete on its own, so this branch suspends
                // until the coroutine is cancelled.
                return (events.value as MutableStateFlow<*>).collect(collector)
            }
            1 -> {
                val updater = activity.updater()
                updater.downloadUpdate()
            }
            2 -> {
                val job = activity.updateJob
                if (job != null) {
                    job.cancel()
                    // Joining after cancel waits for the check job to finish before the release is
                    // remembered and the update cancelled.
                    job.join()
                }
                activity.updater().rememberAskedRelease()
                activity.cancelUpdate()
            }
            3 -> {
                activity.loadStatus()
            }
            4 -> {
                val launcher = activity.launcher!!
                val url = activity.url
                val ok = launcher.launchForUrl(url)
                if (!ok) activity.finish()
            }
            else -> {
                val launcher = activity.launcher!!
                val url = activity.url
                val ok = launcher.launchForUrl(url)
                if (ok) {
                    // On success the activity closes only for a FallbackBrowser target; on failure
                    // the user gets a message and a retry button.
                    if (launcher.target is FallbackBrowser) activity.finish()
                } else {
                    activity.wasOpened = false
                    val group = activity.showPage("launch.message")
                    val message = activity.getString(R.string.no_browser)
                    group.addView(activity.text(message, 18.0f))
                    val retryLabel = activity.getString(R.string.try_again)
                    group.addView(activity.button(retryLabel, "launch.retry", true, ActionCallable(activity, 4)))
                }
            }
        }
        return Unit
    }
}
