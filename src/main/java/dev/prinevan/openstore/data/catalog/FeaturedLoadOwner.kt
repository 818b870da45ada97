/*
 * Keeps one featured load job per owner in a caller-given scope and tags each launch with a value
 * from a generation counter that owns() also checks. cancel stops the current job and also calls
 * next() on that counter.
 */
package dev.prinevan.openstore.data.catalog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FeaturedLoadOwner {
    private var job: Job? = null
    private val generations = FeedGeneration()

    fun cancel() {
        job?.cancel()
        job = null
        generations.next()
    }

    fun owns(value: Long) = generations.owns(value)

    fun request(
        scope: CoroutineScope,
        force: Boolean = false,
        cacheOnly: Boolean = false,
        onSkipped: () -> Unit = {},
        load: suspend (Long) -> Unit,
    ) {
        // cacheOnly takes precedence over force: nothing is cancelled or launched, and only
        // onSkipped runs.
        if (cacheOnly) {
            onSkipped()
            return
        }
        // Without force, an active job keeps running and this request is dropped without calling
        // onSkipped.
        if (job?.isActive == true && !force) return
        // With force, the old job is cancelled before its replacement launches; a null or finished
        // job makes this a no-op.
        job?.cancel()
        // Each launch gets a fresh generation so stale loads can be told apart via owns().
        val generation = generations.next()
        job = scope.launch { load(generation) }
    }
}
