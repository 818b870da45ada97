/*
 * Drives a WorkRunner's work as a hand-built coroutine state machine with two blocks. The outer
 * block switches to runner.workerContext through CoroutineBuilders.withContext and runs a variant
 * 0 block there, which calls runWorker. The outer block maps the returned value, or a thrown
 * error, to a WorkResolution and applies it through ResolutionTransaction inside
 * runner.database.runInTransaction. The started flag tells each invokeSuspend whether it is a
 * first run or a resume after suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend blocks of a [WorkRunner]: variant 0 runs the worker, any other variant runs it
 * in the worker's context and stores the resolution in a database transaction.
 */
class WorkerExecutionCoroutine : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Set to true once the body has made its suspending call; a resume then only unwraps result.
     */
    var started: Boolean = false
    val variant: Byte
    val runner: WorkRunner

    constructor(runner: WorkRunner, completion: Continuation<*>?, variant: Byte) : super(2, completion as Continuation<Any?>?) {
        this.variant = variant
        this.runner = runner
    }

    /**
     * Any nonzero variant becomes 1 in the copy, and value is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant.toInt()) {
            0 -> WorkerExecutionCoroutine(runner, completion, 0)
            else -> WorkerExecutionCoroutine(runner, completion, 1)
        } as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Result.success<Any?>(Unit)
        val completion = p2 as Continuation<*>
        return when (variant.toInt()) {
            0 -> (create(p1, completion) as WorkerExecutionCoroutine).invokeSuspend(unit)
            else -> (create(p1, completion) as WorkerExecutionCoroutine).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant.toInt()) {
            0 -> {
                if (started) {
                    return result.getOrThrow()
                }
                result.getOrThrow()
                started = true
                // runWorker's return value, which may be COROUTINE_SUSPENDED, goes straight to the
                // caller. On resume, the branch above returns the worker's result.
                return runner.runWorker(this)
            }
            else -> {
                // On a first run, a failed start result is thrown here, outside the try, so it
                // never becomes a resolution.
                if (!started) {
                    result.getOrThrow()
                }
                val resolution: WorkResolution = try {
                    val outcome: Any?
                    if (started) {
                        // This is the resume after withContext suspended. A failure from the
                        // worker is rethrown here and mapped by the catches below.
                        outcome = result.getOrThrow()
                    } else {
                        val workerContext = runner.workerContext
                        val block = WorkerExecutionCoroutine(runner, null, 0)
                        started = true
                        outcome = CoroutineBuilders.withContext(workerContext, block, this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // A value that is not a WorkResolution throws ClassCastException, and the
                    // Throwable catch turns it into a failure.
                    outcome as WorkResolution
                } catch (e: WorkStoppedException) {
                    // Checked before the broader catches, so the stop reason is kept in a reset
                    // resolution.
                    WorkResetResolution(e.reason)
                } catch (e: CancellationException) {
                    // Cancellation maps to a plain failure without logging, unlike the unexpected
                    // errors below.
                    WorkFailedResolution()
                } catch (e: Throwable) {
                    WorkLogger.get().error(WorkRunnerTags.TAG, "Unexpected error in WorkerWrapper", e)
                    WorkFailedResolution()
                }
                // Reached after any non-suspending end of the try, so the resolution is recorded,
                // and the transaction's return value becomes this block's result.
                return runner.database.runInTransaction(ResolutionTransaction(resolution, runner))
            }
        }
    }
}
