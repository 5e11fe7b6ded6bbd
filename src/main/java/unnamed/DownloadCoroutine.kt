/*
 * Prepares the release APK in the updater's download directory and checks that it belongs to this
 * app. Other files in the directory are removed and a complete matching file is reused; otherwise
 * FileDownloader continues the partial file, which is then renamed into place. The result is
 * checked against the installed package's name, the release version code and the signing
 * certificates, and a file that fails is deleted before NotOurAppException is thrown.
 */
package unnamed

import android.content.pm.PackageManager
import uz.qiy40.app.QiyApp
import uz.qiy40.app.api.AndroidRelease
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Download the release and verify it.
 */
internal class DownloadCoroutine(val updater: AppUpdater, val targetFile: File, val release: AndroidRelease, val partFile: File) {

    suspend fun run(): Any? {
        var resumeFrom = release.bytes
        val dir = updater.downloadDir
        dir.mkdirs()
        val files = dir.listFiles()
        if (files != null) {
            val toDelete = files.toList().filter { file ->
                file != targetFile && file != partFile
            }
            toDelete.forEach { it.deleteRecursively() }
        }
        // A target counts as current only when both its length and its SHA-256 match the release,
        // so a truncated or altered file is downloaded again.
        val upToDate = targetFile.isFile && targetFile.length() == resumeFrom && FileHasher.sha256(targetFile) == release.sha256
        if (!upToDate) {
            targetFile.delete()
            // resume from the partial file, never past the full size
            val length = partFile.length()
            if (length <= resumeFrom) resumeFrom = length
            val usableSpace = dir.usableSpace
            val total = release.bytes
            // Only the remaining bytes plus a 50 MB margin are required. For a 100 MB release with
            // 40 MB already in the part file, needed is 110 MB; with 100 MB free,
            // requiredMegabytes becomes 10, rounded up.
            val needed = total - resumeFrom + 50 * 1024 * 1024L
            // A usable space of 0 skips the check.
            if (usableSpace >= 1 && usableSpace < needed) {
                updater.requiredMegabytes = (needed - usableSpace + 1024 * 1024 - 1) / (1024 * 1024)
                throw NoSpaceException("not enough space: $needed bytes needed")
            }
            val downloaded = Ref.LongRef()
            downloaded.element = resumeFrom
            val downloader = FileDownloader(updater.httpClient, release.url, total, release.sha256, partFile)
            val block = DownloadBlock(downloaded, updater, release)
            downloader.download(block)
            if (!partFile.renameTo(targetFile)) {
                error("rename")
            }
        }
        // keep the file only if it is this app, at the expected version, signed like the installed one
        val config = updater.packageInfoConfig
        val flags = config.flags
        val context = config.context as QiyApp
        val packageArchiveInfo = context.packageManager.getPackageArchiveInfo(targetFile.path, flags)
        val archived = if (packageArchiveInfo != null) PackageInfoReader.read(packageArchiveInfo) else null
        if (archived != null) {
            val archivedCerts = archived.certs
            if (archived.name == updater.app.packageName && archived.versionCode == release.versionCode.toLong()) {
                val installed = try {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, flags)
                    PackageInfoReader.read(packageInfo)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                var installedCerts = installed?.certs
                if (installedCerts == null) installedCerts = emptySet()
                // Empty certificate sets never match, so a NameNotFoundException for the installed
                // package also rejects the file.
                if (archivedCerts.isNotEmpty() && installedCerts.isNotEmpty() && archivedCerts == installedCerts) return Unit
            }
        }
        targetFile.delete()
        throw NotOurAppException("not our app")
    }
}
