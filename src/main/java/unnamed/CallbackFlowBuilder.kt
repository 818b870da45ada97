/*
 * Runs a supplied producer block against the collector's ProducerScope, then requires that the
 * block left the channel closed for sending. collectTo does the emission. create lets channel
 * fusion rebuild the flow with new context, capacity and overflow settings while keeping the same
 * block.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

@OptIn(InternalCoroutinesApi::class, DelicateCoroutinesApi::class)
class CallbackFlowBuilder(
    private val block: suspend (ProducerScope<Any?>) -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : ChannelFlow<Any?>(context, capacity, onBufferOverflow) {
    override suspend fun collectTo(scope: ProducerScope<Any?>) {
        block(scope)
        // the block has to end by closing the channel
        if (scope.isClosedForSend) {
            return
        }
        // Reached only when the block returned with the channel still open; the error is raised
        // instead of completing normally.
        CoroutineError.fail("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
    ): ChannelFlow<Any?> =
        CallbackFlowBuilder(
            block,
            context,
            capacity,
            onBufferOverflow,
        )

    override fun toString(): String = "block[$block] -> ".plus(super.toString())
}
