package dev.prinevan.openstore.data.catalog

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Pairs the resolved items with a flag telling whether the set is complete.
 */
internal data class FeaturedResolution<T>(
    val items: List<T>,
    val complete: Boolean,
)

/**
 * Runs one featured lookup under [timeoutMs] and reports how the attempt ended.
 * A failure that [isUnavailable] confirms becomes [FeaturedLookup.Unavailable];
 * any other failure, an empty result or a timeout becomes [FeaturedLookup.Unresolved].
 */
internal suspend fun <T> lookupFeaturedSource(
    timeoutMs: Long,
    isUnavailable: (Exception) -> Boolean = { false },
    report: (FeaturedAttemptReason) -> Unit = {},
    lookup: suspend () -> T?,
): FeaturedLookup<T> {
    val result: FeaturedLookup<T>? = withTimeoutOrNull(timeoutMs) {
        try {
            val item = lookup()
            report(if (item == null) FeaturedAttemptReason.OPAQUE_EMPTY else FeaturedAttemptReason.FOUND)
            if (item != null) FeaturedLookup.Found(item) else FeaturedLookup.Unresolved
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val unavailable = isUnavailable(e)
            report(if (unavailable) FeaturedAttemptReason.CONFIRMED_ABSENT else featuredFailureReason(e))
            if (unavailable) FeaturedLookup.Unavailable else FeaturedLookup.Unresolved
        }
    }
    // The block never yields null, so null here means the timeout expired.
    if (result == null) {
        report(FeaturedAttemptReason.TIMEOUT)
        return FeaturedLookup.Unresolved
    }
    return result
}

/**
 * Resolves a fixed set of featured entries under one bounded concurrency limit and
 * returns the found items in entry order. A successful hit is passed to
 * [onResolved] as soon as it arrives, without waiting for siblings.
 */
internal suspend fun <E, T> resolveFeaturedBatch(
    entries: List<E>,
    onResolved: (T) -> Unit = {},
    resolve: suspend (E) -> FeaturedLookup<T>,
): FeaturedResolution<T> {
    // At most six resolves run at once; the rest wait for a permit.
    val limiter = Semaphore(6)
    val callbackLock = Any()
    val results = coroutineScope {
        entries.map { entry ->
            async {
                limiter.withPermit {
                    val lookup = try {
                        resolve(entry)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // A failing entry becomes Unresolved instead of failing awaitAll and
                        // cancelling its siblings.
                        FeaturedLookup.Unresolved
                    }
                    // A coroutine can return a value even when the enclosing scope has
                    // been cancelled during a suspension. Refuse to publish that late
                    // result into a destination that no longer observes it.
                    val context = currentCoroutineContext()
                    context.ensureActive()
                    if (lookup is FeaturedLookup.Found) {
                        synchronized(callbackLock) {
                            // Checked again under the lock, because cancellation can land while
                            // waiting for it, and onResolved calls never overlap.
                            context.ensureActive()
                            onResolved(lookup.item)
                        }
                    }
                    lookup
                }
            }
        }.awaitAll()
    }
    // The flag is true only if no entry is Unresolved, so an empty batch gives an empty list and
    // true.
    return FeaturedResolution(
        results.mapNotNull { (it as? FeaturedLookup.Found)?.item },
        results.none { it == FeaturedLookup.Unresolved },
    )
}
