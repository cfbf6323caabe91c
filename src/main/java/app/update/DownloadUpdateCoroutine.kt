/*
 * Downloads a release APK into the app cache and hashes it while it streams. The file is returned
 * only after its SHA-256 matches and UpdateInstaller.verifyApk accepts it. Bytes go first to a
 * .part.apk file that is renamed at the end, and any failure deletes that file and comes back as a
 * failed Result. onProgress receives whole percentages during the transfer, and onStart runs once
 * the stream is fully read, before verification.
 */
package app.update

import android.content.Context
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import ren.onekb.openuu.L10n
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

internal class DownloadUpdateCoroutine(
    private val asset: UpdateReleaseInfo,
    private val context: Context,
    private val onStart: () -> Unit,
    private val onProgress: (Int) -> Unit,
) {
    suspend fun download(): Result<File> {
        return runCatching {
            // A release without a well-formed checksum is refused before any network access.
            if (!UpdateInstaller.regex.matches(asset.expectedSha256)) {
                error(L10n.t("update.checksum_missing"))
            }
            val directory = File(context.cacheDir, "updates").apply { mkdirs() }
            // Taking File(...).name keeps only the last path segment, so "../x.apk" becomes
            // "x.apk" inside the updates directory. A blank name falls back to one built from the
            // version.
            val fileName =
                asset.assetName
                    .ifBlank { "Tally-${asset.version}-Android-arm64.apk" }
                    .let(::File)
                    .name
            val target = File(directory, fileName)
            val partial = File(directory, "$fileName.part.apk")
            try {
                val connection =
                    (URL(asset.downloadUrl).openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        instanceFollowRedirects = true
                        connectTimeout = 20_000
                        readTimeout = 30_000
                        setRequestProperty("User-Agent", "Tally-Android/${UpdateInstaller.minimumVersion()}")
                    }
                try {
                    if (connection.responseCode !in 200..299) {
                        error("HTTP ${connection.responseCode}")
                    }
                    // A missing or non-positive Content-Length falls back to the release's size.
                    // If both are unusable, no progress is reported.
                    val declaredLength = connection.contentLengthLong.takeIf { it > 0L } ?: asset.sizeBytes
                    val digest = MessageDigest.getInstance("SHA-256")
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 4)
                    var downloaded = 0L
                    var lastProgress = -1
                    connection.inputStream.use { input ->
                        partial.outputStream().use { output ->
                            while (true) {
                                // The cancellation check on every chunk stops a cancelled download
                                // mid-stream. The exception then reaches the catch below, which
                                // deletes the partial file.
                                currentCoroutineContext().ensureActive()
                                val read = input.read(buffer)
                                if (read <= 0) break
                                output.write(buffer, 0, read)
                                digest.update(buffer, 0, read)
                                downloaded += read
                                if (declaredLength > 0L) {
                                    // For example, 50,000 of 200,000 bytes gives 25. The clamp
                                    // covers bodies longer than declared, and reporting only
                                    // changed values caps the calls at 101.
                                    val progress = ((downloaded * 100L / declaredLength).toInt()).coerceIn(0, 100)
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        onProgress(progress)
                                    }
                                }
                            }
                        }
                    }
                    onStart()
                    val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
                    // Hex case is ignored, so an uppercase checksum in the release info still
                    // matches.
                    if (!actualSha.equals(asset.expectedSha256, ignoreCase = true)) {
                        error("SHA-256 checksum mismatch")
                    }
                    UpdateInstaller.verifyApk(context, partial)
                    if (target.exists()) target.delete()
                    // renameTo can fail, for example across file systems, so the fallback copies
                    // the file and then removes the partial one.
                    if (!partial.renameTo(target)) {
                        partial.copyTo(target)
                        partial.delete()
                    }
                    target
                } finally {
                    connection.disconnect()
                }
            } catch (error: Throwable) {
                partial.delete()
                throw error
            }
        }
    }
}
