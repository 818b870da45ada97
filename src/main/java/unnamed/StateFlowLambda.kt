/*
 * Runs as a single-step coroutine that emits one interaction event into the owner's interaction
 * sink. Every branch works the same way: the first invokeSuspend call checks the incoming result,
 * reads the sink, sets resumed and calls emit with this object as the continuation. If emit
 * suspends, the suspended marker goes back to the caller, and the later resume only rethrows a
 * failed result and finishes with Unit. The three branches differ only in the object passed to
 * emit.
 */
package unnamed

/**
 * Suspend block that emits an event for [source] to the interaction sink of [owner]:
 * a release event for variant 0, the press itself for variant 1 and a cancel event otherwise.
 */
class StateFlowLambda(
    @JvmField val owner: PressableNode,
    @JvmField val source: PressEvent?,
    completion: Resumable?,
    @JvmField val variant: Byte,
) : SuspendBlock(2, completion), BinaryFunction {

    /**
     * Set just before emit, so that when the sink resumes this continuation, invokeSuspend takes
     * the resume path and does not emit a second time.
     */
    @JvmField var resumed = false

    /**
     * The incoming value is ignored. Variants 0 and 1 are copied as they are, and any other
     * variant becomes 2, which takes the same cancel branch in invokeSuspend.
     */
    override fun create(value: Any?, completion: Resumable?): Resumable {
        return when (variant.toInt()) {
            0 -> StateFlowLambda(owner, source, completion, 0)
            1 -> StateFlowLambda(owner, source, completion, 1)
            else -> StateFlowLambda(owner, source, completion, 2)
        }
    }

    /**
     * The scope is cast only as a type check and is not stored. Each call builds a new instance
     * through create and runs its first step right away with Unit as the result.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val unit = UnitValue.INSTANCE
        val launchScope = scope as LaunchScope?
        val continuation = completion as Resumable?
        return when (variant.toInt()) {
            0 -> (create(launchScope, continuation) as StateFlowLambda).invokeSuspend(unit)
            1 -> (create(launchScope, continuation) as StateFlowLambda).invokeSuspend(unit)
            else -> (create(launchScope, continuation) as StateFlowLambda).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome: Any? = UnitValue.INSTANCE
        val suspended = SuspendState.COROUTINE_SUSPENDED
        // Each branch returns Unit when the emit completes without suspending. It returns the
        // suspended marker when emit reports one, and null only through the illegal-state path.
        when (variant.toInt()) {
            0 -> {
                val wasStarted = this.resumed
                if (wasStarted) {
                    if (wasStarted) {
                        Helpers.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Helpers.throwOnFailure(result)
                    val sink = owner.interactions
                    // When the owner has no sink, nothing is emitted, resumed stays false and the
                    // call ends with Unit.
                    if (sink != null) {
                        val release = ReleaseEvent(source)
                        this.resumed = true
                        // Only the suspended marker is passed on. Any other value returned by emit
                        // is dropped and Unit is returned.
                        if (sink.emit(release, this) == suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
            1 -> {
                val wasStarted = this.resumed
                if (wasStarted) {
                    if (wasStarted) {
                        Helpers.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Helpers.throwOnFailure(result)
                    val sink = owner.interactions
                    if (sink != null) {
                        this.resumed = true
                        // The source itself is emitted here, unwrapped, so a null source is passed
                        // to emit as null.
                        if (sink.emit(source, this) == suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
            else -> {
                val wasStarted = this.resumed
                if (wasStarted) {
                    if (wasStarted) {
                        Helpers.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Helpers.throwOnFailure(result)
                    val sink = owner.interactions
                    if (sink != null) {
                        // The cancel event wraps the same source as the release event in variant
                        // 0.
                        val cancel = CancelEvent(source)
                        this.resumed = true
                        if (sink.emit(cancel, this) == suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
        }
    }
}
