/*
 * Holds several small coroutine bodies in one suspend-lambda class, with the byte tag choosing
 * which body runs. The bodies deliver a source to a callback, swap a download job, read a blocking
 * source that can be cancelled, dismiss a bundle when a state flag is set, validate the featured
 * catalog into a result, or launch a child task in an update manager's scope. invoke asks create
 * for a fresh copy, carrying task and arg over, and then runs invokeSuspend on that copy. Each
 * body that runs first rethrows a failed resume result.
 */
package unnamed

import android.content.Context
import android.os.Build
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

/** Several coroutine bodies share this class; [name] selects which one runs. */
class CatalogTaskCoroutine : SuspendTask, BinaryFunction {
    val arg: Any?
    val name: Byte
    /**
     * Mutable because create sets it after construction for tags 2, 4 and 8, storing the scope
     * value it receives.
     */
    var task: Any? = null

    constructor(task: Any?, arg: Any?, completion: Resumable?, name: Byte) : super(2, completion) {
        this.name = name
        this.task = task
        this.arg = arg
    }

    /**
     * Leaves task null, so the caller must assign it before invokeSuspend reads it.
     */
    constructor(arg: Any?, completion: Resumable?, name: Byte) : super(2, completion) {
        this.name = name
        this.arg = arg
    }

    /**
     * Variants 1, 2, 4 and 8 hand back what their body returns. The others discard it and
     * return unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = UnitValue.INSTANCE
        val scope = p1 as TaskScope
        val continuation = p2 as Resumable
        when (name.toInt()) {
            0, 3, 5, 7 -> {
                (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
                return unit
            }
            1, 2, 4, 8 -> return (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
            else -> {
                (create(scope, continuation) as CatalogTaskCoroutine).invokeSuspend(unit)
                return unit
            }
        }
    }

    /**
     * For tags 2 and 4, value becomes task, and invokeSuspend later reads task back as the
     * TaskScope.
     */
    override fun create(value: Any?, completion: Resumable): Resumable {
        val arg = this.arg
        return when (name.toInt()) {
            0 -> CatalogTaskCoroutine(task as Callback, arg as ApkSource, completion, 0)
            1 -> CatalogTaskCoroutine(task as ApkInstaller, arg as File, completion, 1)
            2 -> {
                val coroutine = CatalogTaskCoroutine(arg as RequestFactory, completion, 2)
                coroutine.task = value
                coroutine
            }
            3 -> CatalogTaskCoroutine(task as FeaturedCatalogApp?, arg as ValueProvider, completion, 3)
            4 -> {
                val coroutine = CatalogTaskCoroutine(arg as BlockingRequest, completion, 4)
                coroutine.task = value
                coroutine
            }
            5 -> CatalogTaskCoroutine(task as MainActivity, arg as MutableStateRef, completion, 5)
            7 -> CatalogTaskCoroutine(task as ServiceBundle?, arg as MutableStateRef, completion, 7)
            8 -> {
                val coroutine = CatalogTaskCoroutine(arg as Context, completion, 8)
                coroutine.task = value
                coroutine
            }
            else -> CatalogTaskCoroutine(task as UpdateManager, arg as Context, completion, 9)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val unit = UnitValue.INSTANCE
        when (name.toInt()) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                (task as Callback).accept(arg as ApkSource)
                return unit
            }
            // 1: the hand-over copy, now ApkInstaller.handoverCopy (InstallRequests.kt)
            2 -> {
                ResultChecks.throwOnFailure(result)
                val coroutineScope = task as TaskScope
                val requestFactory = arg as RequestFactory
                // Takes any earlier job out of the slot and hands it to the new ChildTask. This
                // leaves the slot empty for the compare-and-set below.
                val previous = requestFactory.pendingJob.getAndSet(null) as DownloadCall?
                val pendingJob = requestFactory.pendingJob
                val job = CoroutineLauncher.launch(coroutineScope, null, null, ChildTask(previous, requestFactory, null, 1), 3)
                // The new job is recorded only if the slot is still empty. If another caller has
                // stored a job first, this returns false and the launched job stays unrecorded. If
                // the compare-and-set fails but the slot reads null again, the loop retries.
                while (true) {
                    if (pendingJob.compareAndSet(null, job)) {
                        return true
                    }
                    if (pendingJob.get() != null) {
                        return false
                    }
                }
            }
            3 -> {
                ResultChecks.throwOnFailure(result)
                // The provider is called only when no featured app was given.
                if ((task as FeaturedCatalogApp?) == null) {
                    (arg as ValueProvider).provide()
                }
                return unit
            }
            4 -> {
                val coroutineScope = task as TaskScope
                ResultChecks.throwOnFailure(result)
                val context = coroutineScope.taskContext()
                val request = arg as BlockingRequest
                try {
                    val interruptState = InterruptState()
                    // Ties interrupt handling to the job in the scope's context. Per the message
                    // below, cancelling that parent shows up as an InterruptedException during the
                    // read.
                    interruptState.setup(ListUtils.jobOf(context))
                    try {
                        return BlockingSource.read(request.source as BlockingSource)
                    } finally {
                        // Runs whether the read returns or throws, so an interrupt raised for
                        // cancellation is cleared before the thread moves on.
                        interruptState.clearInterrupt()
                    }
                } catch (e: InterruptedException) {
                    // Turns the interruption into a CancellationException and keeps the
                    // InterruptedException as its cause.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                }
            }
            7 -> {
                ResultChecks.throwOnFailure(result)
                // Dismisses only when the state holds true and a bundle is present. A null bundle
                // is a no-op.
                if ((arg as MutableStateRef).getValue() as Boolean) {
                    val serviceBundle = task as ServiceBundle?
                    if (serviceBundle != null) {
                        (serviceBundle as Dismissable).dismiss()
                    }
                }
                return unit
            }
            8 -> {
                ResultChecks.throwOnFailure(result)
                val context = arg as Context
                // Any throwable from validate becomes a FailureResult. Either outcome is then
                // wrapped in SuccessResult, so a validation failure reaches the caller as a value
                // rather than an exception.
                val serializable: Any? = try {
                    FeaturedCatalog.validate(context)
                } catch (e: Throwable) {
                    FailureResult(e)
                }
                return SuccessResult(serializable)
            }
            else -> {
                ResultChecks.throwOnFailure(result)
                val updateManager = task as UpdateManager
                val context = arg as Context
                // Launches in the scope derived from the update manager, not the scope this
                // coroutine runs in.
                CoroutineLauncher.launch(ViewModelScopes.scopeOf(updateManager), null, null, ChildTask(updateManager, context, null, 5), 3)
                return unit
            }
        }
    }
}
