/*
 * Holds the app's update state: the newest release, a progress StateFlow and the preferences that
 * record a release the user was asked about. downloadUpdate moves progressFlow from Downloading to
 * NeedsInstallPermission, to Ready or Available, or to FailedResult, and hands the download and
 * checks to DownloadCoroutine on the IO dispatcher. installApk then exposes the file through
 * FileProvider to an installer, and rememberAskedRelease stores the asked version and time.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import uz.qiy40.app.QiyApp
import uz.qiy40.app.api.AndroidRelease
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Downloads and verifies the update APK, hands it to the system installer and
 * remembers which release the user was already asked about.
 */
class AppUpdater(@JvmField val app: QiyApp) {

    /** Free space still missing for the download, in megabytes. */
    var requiredMegabytes = 0L

    /** Set once the install intent was handed to the installer. */
    @JvmField var pendingAction: PendingAction? = null

    /** Newest known Android release, if any. */
    val latestRelease = MutableStateFlow<AndroidRelease?>(null)

    val latestReleaseEvents = TaggedHolder(latestRelease, 7)
    val clock: () -> Long = TimeSources.wallClock

    val httpClient = TaggedHolder(4)
    /** Package manager flags for reading the signing certificates. */
    val packageInfoConfig = PackageInfoReader().apply {
        context = app
        // API 28 and later read signing certificates; older versions use the deprecated signatures
        // flag.
        flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
    }
    /**
     * DownloadCoroutine deletes every entry here except the current APK and its part file.
     */
    @JvmField val downloadDir = File(app.cacheDir, "updates")
    val prefs = app.getSharedPreferences("update", Context.MODE_PRIVATE)
    /**
     * Starts as Idle and is reset to Idle by rememberAskedRelease.
     */
    val progressFlow = MutableStateFlow<Any>(Idle)
    val progressEvents = TaggedHolder(progressFlow, 7)

    /** True when the newest release's minimum code is above 1100. */
    fun isForcedUpdate(): Boolean {
        val release = latestRelease.value
        return release != null && 1100 < release.minCode
    }

    /**
     * Downloads the newest release off the main thread, reporting progress,
     * and returns the verified APK, or null when there is none or it failed.
     */
    suspend fun downloadUpdate(): File? {
        val release = latestRelease.value ?: return null
        val code = release.versionCode
        if (!Checks.isSupported(release)) return null
        // Both file names carry the version code, so each release resumes only its own partial
        // download.
        val file = File(downloadDir, "qiy40-$code.apk")
        val partFile = File(downloadDir, "qiy40-$code.apk.part")
        val total = release.bytes
        progressFlow.value = Downloading(0L, total)
        try {
            withContext(Dispatchers.IO) { DownloadCoroutine(this@AppUpdater, file, release, partFile).run() }
            progressFlow.value = NeedsInstallPermission(file)
            return file
        } catch (e: CancellationException) {
            // cancelled: offer the release again
            progressFlow.value = if (isForcedUpdate()) Ready(release) else Available(release)
            // Rethrowing keeps the cancellation propagating. This catch must stay ahead of the
            // generic Exception catch, which would otherwise report a cancel as a network failure.
            throw e
        } catch (e: Exception) {
            // Any exception other than the three known types, including I/O errors, is reported as
            // a network failure.
            val reason = when (e) {
                is NoSpaceException -> FailureReason.NoSpace
                is ChecksumMismatchException -> FailureReason.Damaged
                is NotOurAppException -> FailureReason.NotOurs
                else -> FailureReason.Network
            }
            progressFlow.value = FailedResult(reason)
            return null
        }
    }

    fun installApk(file: File, installer: ActivityCallback) {
        val uri = FileProvider.getUriForFile(app, app.packageName + ".files", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // pendingAction is set before the hand-off and cleared again when no activity can
            // handle the intent.
            pendingAction = PendingAction.Installer
            installer.start(intent)
        } catch (e: ActivityNotFoundException) {
            pendingAction = null
        }
    }

    fun rememberAskedRelease() {
        val latestRelease = latestRelease.value
        // Nothing is stored for a forced update, and progress is left unchanged.
        if (latestRelease != null && !isForcedUpdate()) {
            prefs.edit().putInt("asked_code", latestRelease.versionCode).putLong("asked_at", clock()).apply()
            progressFlow.value = Idle
        }
    }

    companion object
}
