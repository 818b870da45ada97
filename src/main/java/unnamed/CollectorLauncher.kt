package unnamed

import kotlinx.coroutines.CoroutineScope

/** Collects the shared flow of [startedFlow] into [loadStartedAt]; the collection never completes. */
class CollectorLauncher(
    private val startedFlow: eq1,
    private val loadStartedAt: wv2,
) {
    suspend fun launch(scope: CoroutineScope) {
        // Suspends as long as collection lasts; the two methods differ only in sr's argument.
        startedFlow.a.collect(sr(loadStartedAt, 0))
    }

    suspend fun launchSecondary(scope: CoroutineScope) {
        startedFlow.a.collect(sr(loadStartedAt, 1))
    }
}
