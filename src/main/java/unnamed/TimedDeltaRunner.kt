/*
 * Chains a before-dispatch, the host's apply and an after-dispatch, and returns the input combined
 * with the consumed and after results.
 */
package unnamed

internal class TimedDeltaRunner(
    private val host: SourceFetchDelegate,
) {
    suspend fun run(elapsed: DeltaValue): DeltaValue {
        val before = host.dispatcher.dispatchBefore(elapsed)
        val delta = elapsed.combine(before)
        val consumed = host.applyDelta(delta)
        val after = host.dispatcher.dispatchAfter(delta.combine(consumed), consumed)
        return elapsed.combine(consumed.combine(after))
    }
}
