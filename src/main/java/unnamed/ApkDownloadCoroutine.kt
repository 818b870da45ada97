/*
 * Builds a cache file name for one download entry and reuses a cached copy when its length and
 * checksum match. Otherwise it streams the HTTP body into that file, reports throttled progress on
 * the main dispatcher, and then runs the checks chosen by videoLanInfo and the two flags. The byte
 * counter and the progress timestamp come from the caller, so the percentage is the caller's
 * running total measured against expectedBytes. The output file is added to downloadedFiles before
 * any network work, so the caller can find it even when the download or a check throws.
 */
package unnamed

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import unnamed.ApkInstaller.Companion.toHex

/**
 * Downloads one file of [ApkInstaller.download] into the cache and checks it: the VideoLAN pin for
 * VideoLAN's entry, the Store catalog's checks with [installFlag], Aptoide's with [verifyFlag], the
 * checksum otherwise.
 */
suspend fun downloadApk(
    appEntry: AppEntry,
    installer: ApkInstaller,
    attemptIndex: Int,
    downloadedFiles: MutableList<File>,
    installFlag: Boolean,
    verifyFlag: Boolean,
    downloadedBytes: AtomicLong,
    progressTracker: Ref.LongRef,
    expectedBytes: Long,
    downloadOptions: (Int, Long, Long) -> Unit,
): File {
    val isVideoLan = appEntry.videoLanInfo != null

    // An entry that carries videoLanInfo must equal this pinned entry, or the call fails before
    // any file name is built or any request is made.
    if (isVideoLan && appEntry != AppEntry(
            url = "https://download.videolan.org/pub/videolan/vlc-android/3.7.0/VLC-Android-3.7.0-armeabi-v7a.apk",
            size = 47208378L,
            sha256 = "68c4af175db2895b6045209ae01853c28b0fbb230c363bafc358c18de0cc88be",
            format = null,
        )
    ) {
        throw IllegalStateException("VideoLAN: неизвестный установочный файл")
    }

    val url  = appEntry.url
    // A URL that fails to parse, or has no path, gives an empty segment, which later falls back to
    // the base "download" and, when no format is declared, the ".apk" extension.
    val seg  = runCatching { Uri.parse(url).lastPathSegment.orEmpty() }.getOrDefault("")
    // storeInfo forces ".apk"; otherwise the declared format wins, then the URL's last segment,
    // then ".apk".
    val ext  = if (appEntry.storeInfo != null) ".apk" else {
        when ((appEntry.format ?: "").lowercase()) {
            "xapk" -> ".xapk"; "apks" -> ".apks"
            "apkm" -> ".apkm"; "zip" -> ".zip"
            else -> when {
                seg.lowercase().endsWith(".xapk") -> ".xapk"
                seg.lowercase().endsWith(".apks") -> ".apks"
                seg.lowercase().endsWith(".apkm") -> ".apkm"
                seg.lowercase().endsWith(".zip")  -> ".zip"
                else -> ".apk"
            }
        }
    }

    // Example: the segment "My App (v2).xapk" gives the base "My App (v2)", the regex turns it
    // into "My_App_v2_", and the trim leaves "My_App_v2", cut to at most 48 characters.
    val baseFromSeg = seg.substringBeforeLast('.').ifBlank { "download" }
    val safeBase     = baseFromSeg.replace(Regex("[^A-Za-z0-9._-]+"), "_")
    val fileBase     = safeBase.trim('.', '_', '-').ifBlank { "download" }.take(48)
    // Hashing the attempt index together with the URL keeps names distinct per attempt and per URL
    // even when the readable bases collide; only the first 16 characters of the encoded digest are
    // kept.
    val shortHash    = MessageDigest.getInstance("SHA-256")
        .digest("${attemptIndex}:${appEntry.url}".toByteArray())
        .toHex()
        .take(16)

    // Uses the external cache when externalCacheDir is non-null and the internal cache otherwise;
    // attemptIndex+1 puts a 1-based number into the name.
    val outFile    = File(installer.context.externalCacheDir ?: installer.context.cacheDir, "${fileBase}_${attemptIndex+1}_$shortHash$ext")
    // The contains check stops repeated calls for the same attempt from listing the file twice.
    if (!downloadedFiles.contains(outFile)) downloadedFiles += outFile

    // --- уже есть кэш ---
    if (outFile.exists() && outFile.length() == appEntry.size) {
        // A cached file is reused only when its length equals the declared size and the checksum
        // matches. It still runs the same route checks and adds its size to the shared counter; a
        // mismatching file is deleted and downloaded again below.
        ApkInstaller.verifyChecksum(outFile, appEntry.sha256).let { okChecksum ->
            if (okChecksum) {
                if (isVideoLan)         installer.verifyVlcApk(outFile)
                if (installFlag)        ApkInstaller.installApk(outFile, appEntry)
                if (verifyFlag)         verifyAptoideApk(outFile, appEntry)
                downloadedBytes.addAndGet(appEntry.size)
                return outFile
            } else {
                outFile.delete()
            }
        }
    }

    // Основной HTTP стрим
    val client = when {
        // Client precedence matches the check precedence: videoLanInfo first, then installFlag,
        // then verifyFlag, then the shared default client.
        isVideoLan  -> installer.videoLanHttpClient
        installFlag -> installer.secondaryHttpClient
        verifyFlag  -> installer.aptoideHttpClient
        else        -> AppContext.httpClient.value
    }
    val request   = Request.Builder().url(appEntry.url).build()
    val call      = client.newCall(request)
    // Only the scheme, host and path are logged, so query parameters stay out of the log.
    val logUrl    = request.url.scheme + "://" + request.url.host + request.url.encodedPath
    Log.i("ApkInstaller", "Download started: $logUrl, expectedBytes=${appEntry.size}")

    // Отмена корутины отменяет HTTP-запрос
    val job          = coroutineContext[Job]!!
    // execute() blocks and does not observe coroutine cancellation by itself, so job completion
    // cancels the call; the handle is disposed in finally so the callback does not outlive this
    // download.
    val cancelHandle = job.invokeOnCompletion { call.cancel() }
    try {
        call.execute().use { response ->
            if (!response.isSuccessful) {
                Log.e("ApkInstaller", "Download HTTP error: $logUrl, code=${response.code}")
                throw IOException("Ошибка загрузки: ${response.code}")
            }
            val body      = response.body ?: throw IOException("Пустой ответ")

            body.source().inputStream().use { input ->
                FileOutputStream(outFile).use { output ->
                    val bfr        = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(bfr)
                        if (read == -1) break

                        // Checked after each read, so a cancelled job throws here instead of
                        // writing another chunk.
                        job.ensureActive()

                        run guard@{
                            if (!verifyFlag) return@guard
                            // With verifyFlag the download stops before it outgrows the declared
                            // size; for example, size 1000, position 990 and a 16-byte read give
                            // 1006, which throws before the chunk is written.
                            if (output.channel.position() + read > appEntry.size)
                                throw IOException("Aptoide: размер APK превышает заявленный")
                        }

                        output.write(bfr, 0, read)
                        // The returned value is the caller's running total, not just this file's
                        // bytes.
                        val cur = downloadedBytes.addAndGet(read.toLong())

                        val now = System.currentTimeMillis()
                        // Progress is posted at most once per 100 ms of the caller's shared
                        // timestamp. For example, cur 25000 against expectedBytes 100000 gives 25,
                        // and an expectedBytes of 0 gives 0 instead of dividing by zero.
                        if (now - progressTracker.element > 100) {
                            progressTracker.element = now
                            val pct = if (expectedBytes > 0L) (cur * 100L / expectedBytes).toInt() else 0
                            withContext(Dispatchers.Main) { downloadOptions(pct, cur, expectedBytes) }
                        }
                    }
                    output.flush()
                }
            }

            // финальные проверки
            run finish@{
                // The installFlag route checks the checksum before installApk; the plain checksum
                // runs only when none of the three routes applies.
                if (isVideoLan)         installer.verifyVlcApk(outFile)
                if (installFlag) {
                    if (!ApkInstaller.verifyChecksum(outFile, appEntry.sha256)) throw ChecksumMismatchException(outFile, appEntry.sha256)
                    ApkInstaller.installApk(outFile, appEntry)
                }
                if (verifyFlag)         verifyAptoideApk(outFile, appEntry)
                if (!isVideoLan && !installFlag && !verifyFlag) {
                    if (!ApkInstaller.verifyChecksum(outFile, appEntry.sha256)) throw ChecksumMismatchException(outFile, appEntry.sha256)
                }
            }

            Log.i("ApkInstaller", "Download completed: $logUrl, bytes=${outFile.length()}")
        }
    } finally {
        cancelHandle.dispose()
    }
    return outFile
}
