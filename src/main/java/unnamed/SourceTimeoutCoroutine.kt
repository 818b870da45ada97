/*
 * Runs one of four suspend blocks against a ScrollableGestureNode's scrollLogic as a hand-built
 * coroutine state machine. invoke makes a fresh instance, through create or directly for variant
 * 3, and starts it with a Unit result. invokeSuspend then makes a single call into scrollLogic,
 * passing itself as the continuation. If that call suspends, the same instance is resumed through
 * invokeSuspend later, and the started flag sends it to the finishing branch. In every variant,
 * packedValue is the number handed on to scrollLogic.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend blocks run for a [ScrollableGestureNode]; [variant] picks the block:
 * 0 and 2 stop a scroll, 1 scrolls with user-input priority, 3 handles a velocity
 * passed in when the block is invoked.
 */
class SourceTimeoutCoroutine : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Stays false until the body has made its one call into scrollLogic. Once it is true, a later
     * invokeSuspend is a resume and only unwraps the result.
     */
    var started: Boolean = false
    val variant: Byte
    val node: ScrollableGestureNode
    /**
     * For variant 3 this is set after construction from the PackedVelocity argument, so it stays 0
     * until then.
     */
    var packedValue: Long = 0L

    constructor(
        node: ScrollableGestureNode,
        packedValue: Long,
        completion: Continuation<*>?,
        variant: Byte
    ) : super(2, completion as Continuation<Any?>?) {
        this.variant = variant
        this.node = node
        this.packedValue = packedValue
    }

    /**
     * Builds a variant 3 instance with packedValue left at 0; create and invoke fill it in right
     * after.
     */
    constructor(node: ScrollableGestureNode, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        this.variant = 3
        this.node = node
    }

    /**
     * Copies node and packedValue into a new instance bound to completion. Variants 0 to 2 ignore
     * value, while variant 3 reads its velocity from value, which must be a PackedVelocity or the
     * cast throws.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant.toInt()) {
            0 -> SourceTimeoutCoroutine(node, packedValue, completion, 0)
            1 -> SourceTimeoutCoroutine(node, packedValue, completion, 1)
            2 -> SourceTimeoutCoroutine(node, packedValue, completion, 2)
            else -> {
                val coroutine = SourceTimeoutCoroutine(node, completion)
                coroutine.packedValue = (value as PackedVelocity).packedValue
                coroutine
            }
        } as Continuation<Unit>
    }

    /**
     * p2 must be the completion continuation. Variant 3 builds its instance inline instead of
     * through create, with the same outcome.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Result.success<Any?>(Unit)
        return when (variant.toInt()) {
            0 -> (create(p1, p2 as Continuation<*>) as SourceTimeoutCoroutine).invokeSuspend(unit)
            1 -> (create(p1, p2 as Continuation<*>) as SourceTimeoutCoroutine).invokeSuspend(unit)
            2 -> (create(p1, p2 as Continuation<*>) as SourceTimeoutCoroutine).invokeSuspend(unit)
            else -> {
                val velocity = (p1 as PackedVelocity).packedValue
                val coroutine = SourceTimeoutCoroutine(node, p2 as Continuation<*>)
                coroutine.packedValue = velocity
                coroutine.invokeSuspend(unit)
            }
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant.toInt()) {
            0 -> {
                // Resume path: getOrThrow rethrows a failure from the suspended scrollLogic call,
                // and on success the block finishes with Unit.
                if (started) {
                    result.getOrThrow()
                    return Unit
                }
                result.getOrThrow()
                val scrollLogic = node.scrollLogic
                // Set before the call so that, if the call suspends, the resume lands in the
                // branch above instead of calling scrollLogic again.
                started = true
                // Variants 0 and 2 differ only in this Boolean: false here, true in variant 2.
                if (scrollLogic.onScrollStopped(packedValue, false, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            1 -> {
                if (started) {
                    result.getOrThrow()
                    return Unit
                }
                result.getOrThrow()
                val scrollLogic = node.scrollLogic
                val block = ScrollByLambda(packedValue, null)
                started = true
                // If the UserInput-priority scroll finishes without suspending, the block ends at
                // once with Unit.
                if (scrollLogic.scroll(ScrollPriority.UserInput, block, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            2 -> {
                if (started) {
                    result.getOrThrow()
                    return Unit
                }
                result.getOrThrow()
                val scrollLogic = node.scrollLogic
                started = true
                if (scrollLogic.onScrollStopped(packedValue, true, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            else -> {
                // Unlike the other variants, variant 3 returns the resumed value itself rather
                // than Unit.
                if (started) {
                    return result.getOrThrow()
                }
                result.getOrThrow()
                val scrollLogic = node.scrollLogic
                started = true
                // Whatever this returns, COROUTINE_SUSPENDED included, goes straight back to the
                // caller, so no separate suspension check is needed.
                return androidx.compose.foundation.gestures.a.b(scrollLogic, packedValue, this)
            }
        }
    }
}
