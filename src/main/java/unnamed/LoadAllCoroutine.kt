package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.util.concurrent.atomic.AtomicLong

/**
 * Starts one ApkDownloadCoroutine per item concurrently in the caller's scope. Each item gets its
 * list position as its queue.
 */
class LoadAllCoroutine(
    private val items: List<AppEntry>,
    private val installer: ApkInstaller,
    private val extraSources: List<CatalogSource>,
    private val forceRefresh: Boolean,
    private val verbose: Boolean,
    private val lastUpdate: AtomicLong,
    private val retryPolicy: ProgressTracker,
    private val timeoutMillis: Long,
    private val callback: DownloadOptions
) {
    suspend fun run(scope: CoroutineScope): List<Any?> {
        val deferred = items.mapIndexed { index, item ->
            scope.async {
                ApkDownloadCoroutine(
                    item = item,
                    installer = installer,
                    queue = index,
                    extraSources = extraSources,
                    forceRefresh = forceRefresh,
                    verbose = verbose,
                    lastUpdate = lastUpdate,
                    retryPolicy = retryPolicy,
                    timeoutMillis = timeoutMillis,
                    callback = callback
                ).run()
            }
        }
        // Results keep the order of items. If any download throws, awaitAll throws that failure.
        return deferred.awaitAll()
    }
}
