/*
 * Routes each value a flow delivers to one of ten behaviours picked by caseId, casting firstArg
 * and secondArg to the collaborators that case expects. The cases cover package status events
 * applied to DetailsViewModel state, skip-first and predicate collectors, focus, pointer and press
 * bookkeeping, an overlay animation, a packed-size animation and a payload hand-off. The
 * dispatcher keeps no state of its own: lists, counters and holders live in the constructor
 * arguments, so one instance serves one collection. A caseId paired with the wrong arguments fails
 * with ClassCastException at that case's first cast.
 */
package unnamed

import android.content.Context

import java.util.ArrayList
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ResumeDispatcher
    (
    val firstArg: Any?,
    val secondArg: Any?,
    val caseId: Byte
) : FlowContext {

    // Every case ends in Unit, except case 2, which throws FlowAbortedException when its predicate
    // matches. Case 8 may suspend inside snapTo before returning.
    override suspend fun resumeWith(value: Any?): Any? {
        return when (caseId.toInt()) {
            0 -> {
                val networkCallback = value as PackageStatusEvent
                val detailsViewModel = this.firstArg as DetailsViewModel
                val context = this.secondArg as Context
                val packageName = networkCallback.packageName
                val isConnected = networkCallback.isConnected
                // This is the package name of the app currently shown in uiState, which may be
                // null. The event's package is compared against it to decide which status fields
                // to clear.
                val packageName2 = (detailsViewModel.uiState.flow.value as DetailsState).app?.packageName()

                if (isConnected) {
                    // Only connected events notify. A disconnected event still passes through the
                    // state update below, but with isConnected false every conditional field keeps
                    // its old value.
                    ContextRunner.notifyPackage(context, packageName)
                }

                val detailsState = detailsViewModel.state

                // This is a compare-and-set retry loop. If another writer replaces the state
                // between the read and compareAndSet, copyWith is rebuilt from the fresh value.
                // For example, a connected event whose package equals both the shown app and
                // activePackageName sets isBusy to false and nulls the active name, label, status,
                // progress, error and note texts. The remaining positional arguments are passed as
                // fixed values on every pass.
                do {
                    val stateValue = detailsState.value
                    val stateToUpdate = stateValue as DetailsState
                    val updatedState = DetailsState.copyWith(
                        stateToUpdate, null, null, null, null, false, null, null, null, null, false, 0,
                        0L, 0L, if (isConnected && packageName == packageName2) false else stateToUpdate.isBusy,
                        if (isConnected && packageName == stateToUpdate.activePackageName) null else stateToUpdate.activePackageName,
                        if (isConnected && packageName == stateToUpdate.activePackageName) null else stateToUpdate.activeLabel,
                        if (isConnected && packageName == packageName2) null else stateToUpdate.statusText,
                        if (isConnected && packageName == packageName2) null else stateToUpdate.progressText,
                        if (isConnected && packageName == packageName2) null else stateToUpdate.errorText,
                        false, false,
                        if (isConnected && packageName == packageName2) null else stateToUpdate.noteText,
                        null, null, null, null, null, false, null, -18841601, 3
                    )
                } while (!detailsState.compareAndSet(stateValue, updatedState))

                // The pending marker is cleared for a matching event whether or not it is
                // connected. Download links are fetched only when it is, and only after the state
                // has been updated.
                if (packageName == detailsViewModel.pendingPackageName) {
                    detailsViewModel.pendingPackageName = null
                    if (isConnected) {
                        detailsViewModel.fetchDownloadLinks(context)
                    }
                }

                Unit
            }
            // The counter lives in the ResultAccumulator, so it persists between values and is
            // raised only once. With values a, b and c, a raises count to 1 and is dropped, then b
            // and c are forwarded.
            1 -> {
                val resultAccumulator = firstArg as ResultAccumulator
                val count = resultAccumulator.count
                // The first value is skipped, later ones are forwarded
                if (count >= 1) {
                    val flowContext = secondArg as FlowContext
                    flowContext.resumeWith(value)
                } else {
                    resultAccumulator.count = count + 1
                }
                Unit
            }
            // Values for which the predicate returns false are ignored. The first match is stored
            // in the CatalogFileHolder, then the exception, built with this dispatcher, ends the
            // collection.
            2 -> {
                val function2 = firstArg as suspend (Any?) -> Boolean
                if (function2(value)) {
                    (secondArg as CatalogFileHolder).value = value
                    throw FlowAbortedException(this)
                }
                Unit
            }
            3 -> {
                val flowContext = firstArg as FlowContext
                val function2 = secondArg as suspend (Any?) -> Unit
                // The side action runs first. If it throws, the value is never forwarded to
                // flowContext.
                function2(value)
                flowContext.resumeWith(value)
                Unit
            }
            // The list holds the focus events that have not yet been lost. A lost event removes
            // the gained event it refers to. For example, gained A, then gained B, then lost A
            // leaves [B], so the holder stays true.
            4 -> {
                val event = value as InteractionEvent
                val mutableList = firstArg as ArrayList<InteractionEvent>
                if (event is FocusGainedEvent) mutableList.add(event)
                else if (event is FocusLostEvent) mutableList.remove(event.gained)
                (secondArg as StateHolder<Boolean>).value = mutableList.isNotEmpty()
                Unit
            }
            5 -> {
                val receiver = value as InteractionEvent
                val flagsOwner = secondArg as InteractionStateHolder
                val eventList = firstArg as EventList
                // Each end event removes the start event it carries, so the list keeps only
                // interactions that are still active. Event types not listed here leave it
                // unchanged.
                when {
                    receiver is PointerEnterEvent || receiver is FocusGainedEvent || receiver is PressBeganEvent -> eventList.add(receiver)
                    receiver is PointerExitEvent -> eventList.remove(receiver.enter)
                    receiver is FocusLostEvent -> eventList.remove(receiver.gained)
                    receiver is PressReleasedEvent -> eventList.remove(receiver.press)
                    receiver is PressCancelledEvent -> eventList.remove(receiver.press)
                }
                // The flags are rebuilt from scratch on every event: focus is 1, pointer enter is
                // 2 and press is 4. A list holding an enter and a press gives 6, and an empty list
                // gives 0.
                var valorCombinado = 0
                val arr = eventList.items
                for (i in 0 until eventList.size) {
                    when (arr[i] as InteractionEvent) {
                        is PointerEnterEvent -> valorCombinado = valorCombinado or 2
                        is FocusGainedEvent -> valorCombinado = valorCombinado or 1
                        is PressBeganEvent -> valorCombinado = valorCombinado or 4
                    }
                }
                flagsOwner.flags.update(valorCombinado)
                Unit
            }
            6 -> {
                val receiver = value as InteractionEvent
                val node = firstArg as InteractionEffectNode
                // Press events bypass the overlay. They are handled at once when the node has a
                // size, and queued in pendingEvents otherwise.
                if (receiver is PressEvent) {
                    if (node.hasSize) node.handlePress(receiver)
                    else node.pendingEvents.add(receiver)
                } else {
                    val coroutineScope = this.secondArg as TaskScope
                    var controller = node.overlay
                    // The overlay controller is created lazily on the first non-press event, with
                    // alpha starting at 0 and an empty event list. The node is invalidated before
                    // the controller is stored.
                    if (controller == null) {
                        val initialFooterInsets = node.isBounded
                        val initialTopInset = node.valueSource
                        controller = FooterVisibilityController()
                        controller.enabled = initialFooterInsets
                        controller.valueSource = initialTopInset
                        controller.alpha = ComposeObjects.createAnimatable(0.0f)
                        controller.events = ArrayList<InteractionEvent>()
                        ContextRunner.invalidate(node)
                        node.overlay = controller
                    }
                    val list = controller.events as ArrayList<InteractionEvent>
                    // Event types other than these return early, so they never reach the animation
                    // logic below.
                    when (receiver) {
                        is PointerEnterEvent -> list.add(receiver)
                        is PointerExitEvent -> list.remove(receiver.enter)
                        is FocusGainedEvent -> list.add(receiver)
                        is FocusLostEvent -> list.remove(receiver.gained)
                        is DragBeganEvent -> list.add(receiver)
                        is DragEndedEvent -> list.remove(receiver.began)
                        is DragCancelledEvent -> list.remove(receiver.began)
                        else -> return Unit
                    }
                    // The most recently added event that is still active decides the visual. An
                    // animation is launched only when it differs from the event the controller
                    // last acted on.
                    val latestState = CollectionOps.lastOrNull(list) as InteractionEvent?
                    if (!ComposeObjects.areEqual(controller.currentEvent as InteractionEvent?, latestState)) {
                        if (latestState != null) {
                            val animatable = controller.valueSource as ValueSource
                            animatable.read()
                            // Drag gives the largest target value, focus a middle one and pointer
                            // enter the smallest.
                            val translationDistance = when (latestState) {
                                is PointerEnterEvent -> 0.08f
                                is FocusGainedEvent -> 0.1f
                                is DragBeganEvent -> 0.16f
                                else -> 0f
                            }
                            val animationSpec = when (latestState) {
                                is PointerEnterEvent -> AnimationDefaults.defaultSpec
                                is FocusGainedEvent -> TimedAnimationSpec(45, 0, EasingCurves.defaultCurve)
                                is DragBeganEvent -> TimedAnimationSpec(45, 0, EasingCurves.defaultCurve)
                                else -> AnimationDefaults.defaultSpec
                            }
                            // The fade-in runs as a separate task in the scope, so resumeWith
                            // returns without waiting for it.
                            TaskLauncher.launch(coroutineScope, null, null, FadeInTask(controller, translationDistance, animationSpec, null), 3)
                        } else {
                            // With no active events left, the fade-out spec depends on what was
                            // showing before. After a drag, it is a 150 duration timed spec.
                            val previousVisibilityEvent = controller.currentEvent as InteractionEvent?
                            val animationSpec = when (previousVisibilityEvent) {
                                is PointerEnterEvent, is FocusGainedEvent -> AnimationDefaults.defaultSpec
                                is DragBeganEvent -> TimedAnimationSpec(150, 0, EasingCurves.defaultCurve)
                                else -> AnimationDefaults.defaultSpec
                            }
                            TaskLauncher.launch(coroutineScope, null, null, SuspendTask(controller, animationSpec, null, 6.toByte()), 3)
                        }
                        // Recording the event after launching ensures that a repeated event with
                        // the same latest state triggers no second animation.
                        controller.currentEvent = latestState
                    }
                }
                Unit
            }
            7 -> {
                val event = value as InteractionEvent
                // Only release events act here: they clear the PressState and set the holder to
                // true. All other events are ignored.
                if (event is PressReleasedEvent) {
                    PressState.clear(firstArg as PressState)
                    (secondArg as StateHolder<Boolean>).value = true
                }
                Unit
            }
            8 -> {
                val newValue = value as PackedSize
                val newPacked = newValue.packedValue
                val target = this.firstArg as TimeoutValue
                // Animate only when both values are specified and their lower halves differ,
                // otherwise the value is handed to the target directly
                if (((target.currentValue() as PackedSize).packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    (newPacked and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits(((target.currentValue() as PackedSize).packedValue and 0xffffffffL).toInt())
                    != Float.fromBits((newPacked and 0xffffffffL).toInt())) {
                    // The animation is launched in the scope from secondArg and is not awaited.
                    TaskLauncher.launch(this.secondArg as TaskScope, null, null, TargetAnimationTask(target, newPacked, null, 2.toByte()), 3)
                } else {
                    // snapTo receives the raw continuation. If it returns COROUTINE_SUSPENDED,
                    // this call suspends until the continuation is resumed. Any other result
                    // returns immediately.
                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        target.snapTo(continuation, newValue)
                    }
                }
                Unit
            }
            else -> {
                // Every caseId other than 0 to 8 lands here, including negative byte values.
                val payload = value as Payload
                (firstArg as PayloadHandler).handle(secondArg as PayloadSource, payload)
                Unit
            }
        }
    }
}
