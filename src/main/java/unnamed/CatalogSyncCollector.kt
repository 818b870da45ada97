/*
 * Handles a pending request for one package across several frames, re-checking after each frame
 * wait that packageState still names this package and enabledState is still true, and returning
 * quietly once either changes. The package's position in the current page drives a repository
 * fetch when its item is not loaded yet; then its own handle from jobs is activated, or job as a
 * fallback. loadingState is raised for that stretch and lowered in finally, so early returns,
 * cancellation and failures also reset it.
 */
package unnamed

import kotlin.coroutines.coroutineContext

class CatalogSyncCollector(
    val repository: CatalogRepository,
    val packageName: String,
    val packageState: MutableValue<String?>,
    val enabledState: MutableValue<Boolean>,
    val itemsState: MutableValue<CatalogPage>,
    val job: TargetHandle,
    val loadingState: MutableValue<Boolean>,
    val jobs: Map<String, TargetHandle>
) : suspend (TaskScope) -> Unit {

    companion object {
        @JvmStatic
        fun isMatching(
            packageName: String,
            packageState: MutableValue<String?>,
            enabledState: MutableValue<Boolean>
        ): Boolean {
            return packageState.value == packageName && enabledState.value
        }
    }

    override suspend fun invoke(scope: TaskScope) {
        if (!isMatching(packageName, packageState, enabledState)) {
            return
        }
        FrameClocks.from(coroutineContext).awaitFrame(FrameWait(27.toByte()))
        if (!isMatching(packageName, packageState, enabledState)) {
            return
        }
        val index = itemsState.value.entries.indexOfFirst { (it as CatalogEntry).packageName() == packageName }
        // Not in the list and no more pages: the request is cleared and the fallback job
        // activated; with more pages left, the request stays as it is.
        if (index < 0) {
            if (!itemsState.value.hasMore) {
                packageState.value = null
                enabledState.value = false
                try {
                    TargetHandle.activate(job)
                } catch (ignored: Throwable) {
                }
            }
            return
        }
        StateUtils.setFlag(loadingState, true)
        try {
            FrameClocks.from(coroutineContext).awaitFrame(FrameWait(28.toByte()))
            if (!isMatching(packageName, packageState, enabledState)) {
                return
            }
            val loadedItems = repository.currentState().items
            // Load the entry's page when it is not among the loaded items yet
            if (loadedItems.none { (it as CatalogItem).packageName == packageName }) {
                repository.fetchAt(index)
            }
            FrameClocks.from(coroutineContext).awaitFrame(FrameWait(29.toByte()))
            if (!isMatching(packageName, packageState, enabledState)) {
                return
            }
            // An exception while activating the package's own handle counts as not activated and
            // leads to the fallback.
            val activated = runCatching {
                val existing = jobs[packageName]
                existing != null && TargetHandle.activate(existing)
            }.getOrDefault(false)
            if (!activated) {
                try {
                    TargetHandle.activate(job)
                } catch (ignored: Throwable) {
                }
            }
            FrameClocks.from(coroutineContext).awaitFrame(FrameEnd(0.toByte()))
            // Cleared only if still matching, so a newer request set in the meantime survives.
            if (isMatching(packageName, packageState, enabledState)) {
                packageState.value = null
            }
        } finally {
            StateUtils.setFlag(loadingState, false)
        }
    }
}
