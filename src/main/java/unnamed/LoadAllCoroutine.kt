/*
 * Runs downloadApk for every entry at once within one coroutine scope and returns the resulting
 * files. Each task receives the same output list, byte counter, progress tracker, expected total
 * and callback.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Starts one downloadApk per item concurrently. Each item gets its list position as its attempt
 * index.
 */
suspend fun ApkInstaller.download(
    items: List<AppEntry>,
    downloadedFiles: MutableList<File>,
    installFlag: Boolean,
    verifyFlag: Boolean,
    downloadedBytes: AtomicLong,
    progressTracker: Ref.LongRef,
    expectedBytes: Long,
    downloadOptions: (Int, Long, Long) -> Unit
): List<File> = coroutineScope {
    val deferred = items.mapIndexed { index, item ->
        async {
            downloadApk(
                appEntry = item,
                installer = this@download,
                attemptIndex = index,
                downloadedFiles = downloadedFiles,
                installFlag = installFlag,
                verifyFlag = verifyFlag,
                downloadedBytes = downloadedBytes,
                progressTracker = progressTracker,
                expectedBytes = expectedBytes,
                downloadOptions = downloadOptions
            )
        }
    }
    // Results come back in the order of items; if any download throws, the scope cancels the
    // others and the call fails.
    deferred.awaitAll()
}
