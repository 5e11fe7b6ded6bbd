/*
 * The parts of the update download that AppUpdater, DownloadCoroutine and FileDownloader call:
 * the ranged request, the progress block, the SHA-256 of a file and the package facts of an APK.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import uz.qiy40.app.api.AndroidRelease
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

/** Asks for the bytes of url from offset on, through the HttpClient that client holds. */
class DownloadRequest(val url: String, val client: TaggedHolder, val offset: Long) {
    fun send(): DownloadResponse {
        val request = okhttp3.Request.Builder().url(url).header("Range", "bytes=$offset-").build()
        val response = (client.value as HttpClient).client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("$url answered ${response.code}")
        }
        // Only a partial answer starts where its Content-Range says; a whole one starts at 0.
        val start = if (response.code != 206) 0L
        else response.header("Content-Range")?.substringAfter("bytes ")?.substringBefore('-')?.toLongOrNull() ?: 0L
        return DownloadResponse(response.body.byteStream(), start)
    }
}

class DownloadResponse(val body: InputStream, val startOffset: Long)

/** Adds each delta to the downloaded count and publishes it as Downloading. */
class DownloadBlock(
    private val downloaded: Ref.LongRef,
    private val updater: AppUpdater,
    private val release: AndroidRelease,
) : suspend (Long) -> Unit {
    override suspend fun invoke(delta: Long) {
        downloaded.element += delta
        updater.progressFlow.value = Downloading(downloaded.element, release.bytes)
    }
}

object FileHasher {
    /** The file's SHA-256 in lower-case hex. */
    fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 shl 10)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}

class PackageInfoReader {
    var context: Context? = null
    var flags = 0

    companion object {
        /** Name, version code and signing certificates of a package. */
        @Suppress("DEPRECATION")
        fun read(info: PackageInfo): PackageFacts {
            val signers = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else info.signatures
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            return PackageFacts(info.packageName, code, signers.orEmpty().map { it.toCharsString() }.toSet())
        }
    }
}

object TimeSources {
    val wallClock: () -> Long = { System.currentTimeMillis() }
}
