package unnamed

/** Runs one search on [loader] and keeps its loading and finished states in step with the active count. */
class PendingLoadCoroutine(
    val loader: StoreCatalogLoader,
    val query: String,
    tagCode: Long,
    val fetcher: Callback,
    completion: Resumable?,
) : SuspendTask(2, completion), BinaryFunction {
    lateinit var savedLoader: StoreCatalogLoader
    var started: Boolean = false
    /**
     * tag keeps only the low 16 bits of tagCode, so only values 0..65535 reach searchSource
     * unchanged.
     */
    val tag: Char = tagCode.toInt().toChar()

    override fun create(value: Any?, completion: Resumable): Resumable =
        PendingLoadCoroutine(
            loader, query, tag.code.toLong(), fetcher, completion,
        )

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as TaskScope, p2 as Resumable) as PendingLoadCoroutine).invokeSuspend(UnitValue.INSTANCE)

    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val loader = this.loader
        val finishedState = loader.finishedState
        val loadingState = loader.loadingState
        // started separates the first entry from a resume after searchSource suspended.
        if (!started) {
            ResultChecks.throwOnFailure(outcome)
        }
        try {
            val active: StoreCatalogLoader
            if (started) {
                active = savedLoader
                ResultChecks.throwOnFailure(outcome)
            } else {
                savedLoader = loader
                started = true
                outcome = loader.searchSource(
                    query, tag.code.toLong(), fetcher, this,
                )
                // On resume, invokeSuspend is re-entered with started true and the search outcome
                // as result.
                if (outcome === SuspendMarker.COROUTINE_SUSPENDED) return outcome
                active = loader
            }
            active.publishResults(outcome as List<*>)
        } catch (e: Throwable) {
            // Failure and success both decrement the count. Only reaching zero marks the load
            // finished.
            loader.activeCount--
            loadingState.updateState(null, loader.activeCount > 0)
            if (loader.activeCount == 0) loadingState.let { finishedState.updateState(null, true) }
            throw e
        }
        loader.activeCount--
        loadingState.updateState(null, loader.activeCount > 0)
        if (loader.activeCount == 0) finishedState.updateState(null, true)
        return UnitValue.INSTANCE
    }
}
