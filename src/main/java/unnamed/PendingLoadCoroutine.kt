package unnamed

import kotlinx.coroutines.flow.update

/** Runs one search on [this] loader and keeps its loading and finished states in step with the active count. */
suspend fun StoreCatalogLoader.loadSource(
    name: String,
    timeoutMs: Long,
    fetcher: suspend () -> List<AppListing>,
) {
    val loader = this
    val finishedState = loader.finishedState
    val loadingState = loader.loadingState
    try {
        val outcome = loader.searchSource(name, timeoutMs, fetcher)
        loader.publishResults(outcome)
    } catch (e: Throwable) {
        // Failure and success both decrement the count. Only reaching zero marks the load
        // finished.
        loader.activeCount--
        loadingState.update { loader.activeCount > 0 }
        if (loader.activeCount == 0) finishedState.update { true }
        throw e
    }
    loader.activeCount--
    loadingState.update { loader.activeCount > 0 }
    if (loader.activeCount == 0) finishedState.update { true }
}
