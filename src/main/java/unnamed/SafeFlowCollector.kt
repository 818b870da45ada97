/*
 * Wraps a downstream collector in one of two constructor-chosen modes that share a state holder.
 * Mode 0 skips values equal to the last stored one. Mode 1 forwards values and records any thrown
 * error in the holder before rethrowing.
 */
package unnamed

internal class SafeFlowCollector : FlowContext {
    private val mode: Int
    private val downstream: FlowContext
    private val state: CatalogFileHolder

    constructor(flow: Any?, state: CatalogFileHolder, downstream: FlowContext) {
        mode = 0
        this.downstream = downstream
        this.state = state
    }

    constructor(downstream: FlowContext, state: CatalogFileHolder) {
        mode = 1
        this.downstream = downstream
        this.state = state
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val knownState = state.value
                // UnsetMarker means nothing has been stored yet, so the first value always passes.
                if (knownState != UnsetMarker.value && knownState == value) return
                state.value = value
            }
            else -> try {
                downstream.emit(value)
                return
            } catch (e: Throwable) {
                state.value = e
                throw e
            }
        }
        downstream.emit(value)
    }
}
