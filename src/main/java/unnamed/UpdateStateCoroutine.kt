/*
 * Triggers an automatic refresh when auto-refresh is on, the connection is up, no items are loaded
 * and no refresh is running. It first awaits vi1.l(context).n with a ResolveInput(15) argument,
 * then calls RetryAction.retry, sets refreshingState to true and clears errorState. invokeSuspend
 * does these steps directly if the await completes at once, or in its resumed branch if it
 * suspends.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class UpdateStateCoroutine(
    val autoRefresh: Boolean,
    val repository: RetryAction,
    val connectedState: MutableState<Boolean>,
    val itemsState: MutableState<List<Any?>>,
    val refreshingState: MutableState<Boolean>,
    val errorState: MutableState<Any?>,
    continuation: Continuation<Any?>?,
) :
    SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return UpdateStateCoroutine(
            autoRefresh,
            repository,
            connectedState,
            itemsState,
            refreshingState,
            errorState,
            completion as Continuation<Any?>,
        )
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as UpdateStateCoroutine).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (started) {
            // resumed after the suspending call below
            if (!started) {
                CoroutineError.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            result.getOrThrow()
            // These are the same steps as the direct path, in the same order.
            RetryAction.retry(repository)
            refreshingState.value = true
            errorState.value = null
        } else {
            result.getOrThrow()
            // Any failed check skips everything: with one item already loaded, the call just
            // returns Unit.
            if (autoRefresh && connectedState.value && itemsState.value.isEmpty() && !refreshingState.value) {
                val frameCallback = ResolveInput(15)
                // started is set before the await so that a resumption takes the first branch.
                started = true
                val outcome = vi1.l(context).n(frameCallback, this)
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                RetryAction.retry(repository)
                refreshingState.value = true
                errorState.value = null
            }
        }
        return Unit
    }

    var started: Boolean = false

}
