/*
 * Turns one of three block shapes into a collect call, chosen by kind. A kind of 0 forwards an
 * upstream source through a wrapping collector. A kind of 1 runs a suspend lambda against a
 * collector tied to the caller's coroutine context. Any other value merges an array of sources
 * into the collector.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class FlowAdapter(
    val block: Any,
    val kind: Byte,
) : Source {
    override suspend fun collect(collector: Collector) {
        when (kind.toInt()) {
            0 -> {
                (block as UpstreamSource).collect(ChannelCollector(collector, 1))
            }
            1 -> {
                val checkedCollector = CheckedCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as suspend (CheckedCollector) -> Any?).invoke(checkedCollector)
                } finally {
                    // This runs in finally, so it happens whether the lambda returns or throws.
                    checkedCollector.releaseIntercepted()
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val sources = block as Array<Source>
                val arrayFactory = SourceArrayFactory(sources, 19)
                val transform = CombineTransform(3, null)
                val merger = SourceMerger(sources, arrayFactory, transform, collector, null)
                // Runs the merge in a child scope bound to the caller's continuation.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val collectorScope = CollectorScope(continuation, continuation.context)
                    // The lambda returns what startOrReturn returns. If that is the suspension
                    // marker, collect suspends until the continuation is resumed; otherwise it
                    // completes at once.
                    ScopeStarter.startOrReturn(collectorScope, true, collectorScope, merger)
                }
            }
        }
    }
}
