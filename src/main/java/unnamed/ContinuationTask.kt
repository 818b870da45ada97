/*
 * Packs many small callbacks into one Releasable: the state byte picks what run does, and four
 * untyped slots (primary, secondary, tertiary, context) hold that branch's inputs, which are cast
 * back on use. The typed constructors fix states 3, 4 and 9 and map their arguments onto the
 * slots; the generic constructors accept any state, one of them storing the last two arguments in
 * the opposite order. Every branch but the last updates shared holders, launches a job or saves
 * catalog data and returns Unit; the last hands work to the foreground and returns null.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.impl.foreground.SystemForegroundService
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import java.util.UUID

class ContinuationTask : Releasable {
    /**
     * Selects the branch in run; each value fixes how the slots are cast, so slots filled for one
     * state fail their casts under another.
     */
    val state: Byte
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?
    val context: Any?

    constructor(primary: Any?, secondary: Any?, context: Any?, tertiary: Any?, state: Byte) {
        this.primary = primary
        this.secondary = secondary
        this.context = context
        this.tertiary = tertiary
        this.state = state
    }

    /**
     * State 3: app list, boxed featured catalog file and a cache key string for saving
     * recommendations.
     */
    constructor(context: Context, allApps: List<*>, uiCache: ObjectBox<*>, scope: String) {
        this.state = 3
        this.context = context
        this.primary = allApps
        this.secondary = uiCache
        this.tertiary = scope
    }

    /**
     * State 4: shared call counter, boxed catalog file and load progress for periodic incomplete
     * saves.
     */
    constructor(counter: IntBox, context: Context, catalogRef: ObjectBox<*>, progress: LoadProgress) {
        this.state = 4
        this.primary = counter
        this.context = context
        this.secondary = catalogRef
        this.tertiary = progress
    }

    /**
     * State 9: the view model plus two flags, with the pending flag in secondary and the started
     * flag in tertiary.
     */
    constructor(viewModel: StoreViewModel, context: Context, startedState: MutableValue<*>, pendingState: MutableValue<*>) {
        this.state = 9
        this.primary = viewModel
        this.context = context
        this.tertiary = startedState
        this.secondary = pendingState
    }

    // The flag only tells this overload apart; the last two values are stored the other way round.
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, context: Any?, state: Byte, swapped: Boolean) {
        this.state = state
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.context = context
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(): Any? {
        when (state.toInt()) {
            0 -> {
                // States 0 and 1 launch the same job type in the given scope, differing only in
                // the byte passed on (1 or 2) and in how the third value is typed.
                TaskLaunchers.launch(
                    this.primary as TaskScope,
                    block = ActionJob(
                        this.secondary as ActionHandler,
                        this.context as Context,
                        this.tertiary as MutableValue<*>,
                        null,
                        1.toByte()
                    )
                )
                return Unit
            }

            1 -> {
                TaskLaunchers.launch(
                    this.primary as TaskScope,
                    block = ActionJob(
                        this.secondary as ActionHandler,
                        this.context as Context,
                        this.tertiary as ValueHolder,
                        null,
                        2.toByte()
                    )
                )
                return Unit
            }

            2 -> {
                val onDone = this.primary as Releasable
                val resultHandler = this.secondary as ResultHandler?
                val pendingCode = this.tertiary as MutableValue<Any?>
                val resultState = this.context as MutableValue<Any?>
                // The finishing callback runs first, and the pending code is cleared after the
                // result is set, so later reads see null.
                onDone.run()
                // Example: with a handler present and a pending code of -1 the result is true; a
                // null handler, a null code or any other code gives false.
                resultState.value = resultHandler != null && (pendingCode.value as Int?) == -1
                pendingCode.value = null
                return Unit
            }
            3 -> {
                val context = this.context as Context
                FeaturedRecommendationCache.save(
                    context,
                    this.primary as List<Nothing>,
                    (this.secondary as ObjectBox<*>).value as FeaturedCatalogFile,
                    key = this.tertiary as String
                )
                return Unit
            }
            4 -> {
                val counter = this.primary as IntBox
                val context = this.context as Context
                val featuredCatalogFile = this.secondary as ObjectBox<*>
                val progress = this.tertiary as LoadProgress
                // The counter lives outside this object and persists across calls; incrementing
                // before the test means calls 1, 6, 12, 18 and so on save the partial catalog,
                // while the rest skip it.
                counter.value += 1
                if (counter.value == 1 || counter.value % 6 == 0) {
                    FeaturedRecommendationCache.saveIncomplete(
                        context,
                        featuredCatalogFile.value as FeaturedCatalogFile,
                        progress.entries,
                        false
                    )
                }
                return Unit
            }
            5 -> {
                val newSize = this.primary as Float
                val animationState = this.secondary as FloatAnimationState
                val newTop = this.context as Float

                val spec = this.tertiary as FloatSpec
                // A new animation is built only when the size or top differs from the stored start
                // and target, so repeated calls with the same values do not restart it.
                if (newSize != animationState.initialValue || newTop != animationState.targetValue) {
                    animationState.initialValue = newSize
                    animationState.targetValue = newTop
                    animationState.animation = TargetAnimation(spec, VectorConverters.FLOAT, newSize, newTop, null)
                    animationState.owner.isRunning.value = true
                    animationState.isFinished = false
                    animationState.needsUpdate = true
                }
                return Unit
            }
            6 -> {
                MenuActions.perform(
                    this.primary as String,
                    this.secondary as ActionTarget,
                    this.tertiary as MutableValue<*>,
                    this.context as MutableValue<*>
                )
                return Unit
            }
            7 -> {
                val dismissed = this.primary as BooleanBox
                val result = this.secondary as SelectionResult
                val selection = this.context as SelectionState
                val target = this.tertiary as MutableValue<Any?>
                // Dismissal is cleared and the chosen value stored before the selection is rebuilt
                // from the result's start and end.
                dismissed.value = false
                target.value = result.value
                val range = result.range
                SelectionState.update(selection, Utils.buildRange(range.start(), range.end, false))
                return Unit
            }
            8 -> {
                val item = this.primary as SettingItem
                val dialogState = this.context as MutableValue<Any?>

                val callback = this.secondary as ValueCallback
                val current = this.tertiary as ReadableValue<*>
                // Switch items flip their current boolean through the callback; every other kind
                // opens the dialog instead.
                if (item.kind == SettingKind.SWITCH) {
                    callback.accept(!(current.value as Boolean))
                } else {
                    dialogState.value = true
                }
                return Unit
            }

            9 -> {
                val viewModel = this.primary as StoreViewModel
                val appContext = this.context as Context
                val startedState = this.tertiary as MutableValue<Any?>
                val pendingState = this.secondary as MutableValue<Any?>

                // Both flags change synchronously here; the job itself runs in the view model's
                // scope with code 5.
                startedState.value = true
                pendingState.value = false
                val scope = ViewModelScopes.of(viewModel)
                TaskLaunchers.launch(
                    scope,
                    block = ViewModelJob(viewModel, appContext, null, 5.toByte())
                )
                return Unit
            }
            10 -> {
                val viewModel = this.primary as StoreViewModel
                val entry = this.secondary as AppEntry
                val packageRef = this.tertiary as PackageRef
                val appContext = this.context as Context
                // Nothing happens unless the entry is downloading; then its job is removed from
                // activeJobs and cancelled, and a missing job is skipped by the safe call.
                if (viewModel.hasStatus(entry, AppStatus.Downloading)) {
                    val packageName = packageRef.packageName
                    viewModel.activeJobs.remove(packageName)?.cancel()
                    val uiState = viewModel.uiState
                    // Retry until the state is replaced without a concurrent change in between
                    do {
                        val current = uiState.value
                        val state = current as StoreUiState
                        // The copy drops the package from both the pending set and the progress
                        // map; if another writer replaced the value after it was read,
                        // compareAndSet fails and the copy is rebuilt from the newer state.
                        val updated = state.copy(
                            pendingPackages = Utils.removeKey(state.pendingPackages, packageName),
                            progressByPackage = MapUtils.minusKey(packageName, state.progressByPackage)
                        )
                    } while (!uiState.compareAndSet(current, updated))
                    viewModel.refresh(appContext, entry)
                }
                return Unit
            }

            else -> {
                // Any other state moves a WorkManager work spec to the foreground and then tells
                // the system foreground service to show its notification.
                val updater = this.primary as ForegroundUpdater
                val workSpecId = this.secondary as UUID
                val foregroundInfo = this.tertiary as ForegroundDetails
                val appContext = this.context as Context
                val startId = workSpecId.toString()
                val remoteWorkSpec = updater.workSpecs.findWorkSpec(startId)
                // A missing or already finished spec skips all of this and calls
                // CoroutineError.raise with the message below.
                if (remoteWorkSpec != null && !WorkStates.isFinished(remoteWorkSpec.state)) {
                    val processor = updater.processor
                    // Taking the enqueued runner and registering it as foreground work happen
                    // under the processor lock, so the maps and the wake lock change together;
                    // without a runner nothing is started here.
                    synchronized(processor.lock) {
                        LogFactory.get().info(WorkProcessor.TAG, "Moving WorkSpec ($startId) to the foreground")
                        val workerRunner = processor.enqueuedWork.remove(startId) as WorkerRunner?
                        if (workerRunner != null) {
                            // The wake lock is created and acquired only when none is held, so
                            // several foreground works share one.
                            if (processor.foregroundLock == null) {
                                val wakeLock = WakeLockFactory.create(processor.appContext, "ProcessorForegroundLck")
                                processor.foregroundLock = wakeLock
                                wakeLock.acquire()
                            }
                            processor.foregroundWork[startId] = workerRunner
                            val intent = ForegroundDispatcher.createStartIntent(
                                processor.appContext,
                                WorkIds.generationalId(workerRunner.workSpec),
                                foregroundInfo
                            )
                            val context = processor.appContext
                            // From API 26 the service is started through the foreground start
                            // path; older versions use startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ServiceStarter.startForeground(context, intent)
                            } else {
                                context.startService(intent)
                            }
                        }
                    }
                    val workGenerationId = WorkIds.generationalId(remoteWorkSpec)
                    // This notify intent is sent whether or not a runner was found, carrying the
                    // notification, its id, the service type and the spec's id and generation.
                    val intent = Intent(
                        appContext,
                        SystemForegroundService::class.java
                    )
                    intent.setAction("ACTION_NOTIFY")
                    intent.putExtra(
                        "KEY_NOTIFICATION_ID",
                        foregroundInfo.notificationId
                    )
                    intent.putExtra(
                        "KEY_FOREGROUND_SERVICE_TYPE",
                        foregroundInfo.foregroundServiceType
                    )
                    intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification)
                    intent.putExtra(
                        "KEY_WORKSPEC_ID",
                        workGenerationId.workSpecId
                    )
                    intent.putExtra(
                        "KEY_GENERATION",
                        workGenerationId.generation
                    )
                    appContext.startService(intent)
                } else {
                    CoroutineError.raise("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                }
                return null
            }
        }
    }
}
