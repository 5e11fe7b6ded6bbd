/*
 * Downloads a URL into a file, resuming from bytes already on disk, and accepts the result only
 * when its length and SHA-256 match the expected values. download drives the loop and calls
 * copyBody to fetch and append the missing tail. Both report progress to the caller as signed byte
 * deltas, so discarded bytes are subtracted again.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class FileDownloader(
    val client: TaggedHolder,
    val url: String,
    val expectedSize: Long,
    val expectedSha256: String,
    val file: File
) {
    suspend fun download(block: DownloadBlock) {
        file.parentFile?.mkdirs()

        // A file longer than expected cannot be a valid partial download, so it is dropped before
        // resuming.
        if (file.length() > expectedSize) file.delete()

        var attempt = 0
        while (true) {
            if (file.length() < expectedSize) copyBody(block)
            if (file.length() == expectedSize && FileHasher.sha256(file) == expectedSha256) return
            val amount = file.length()
            file.delete()
            // Take the discarded bytes back out of the reported progress.
            block(-amount)
            // Only two passes run: the first may resume leftover bytes, and the second starts from
            // an empty file; a second mismatch throws.
            if (++attempt == 2)
                throw ChecksumMismatchException("$fileName does not match its SHA-256")
        }
    }

    val fileName: String = file.name

    suspend fun copyBody(onProgress: suspend (Long) -> Unit) {
        val resumeOffset = file.length()
        val response = withContext<DownloadResponse>(Dispatchers.IO) {
            DownloadRequest(url, client, resumeOffset).send()
        }
        val body = response.body

        body.use { input ->
            val append = response.startOffset == resumeOffset
            if (!append && response.startOffset != 0L)
                throw IOException("$fileName: the server started at ${response.startOffset}, not $resumeOffset")
            if (!append) onProgress(-resumeOffset)

            var downloaded = response.startOffset
            FileOutputStream(file, append).use { output ->
                val buffer = ByteArray(256 shl 10)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    downloaded += read
                    // Checked before writing, so excess bytes never reach the file.
                    if (downloaded > expectedSize)
                        throw IOException("$fileName is longer than $expectedSize bytes")
                    output.write(buffer, 0, read)
                    onProgress(read.toLong())
                }
            }
        }
    }
}
