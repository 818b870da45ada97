/*
 * Bundles many unrelated callbacks of one argument into a single class, chosen by kind, each
 * working with the two captured values first and second. The branches cover lookup and text
 * matching, drawing over content, layout measuring and placement, key and focus wiring on views,
 * effect setup that returns disposal objects, navigation options, sending to a channel and saving
 * a worker cache. Each branch casts first, second and arg to the types it needs, so the captured
 * values must match the kind or a ClassCastException is thrown. Any kind without its own branch,
 * 19 included, runs the final cache-saving branch.
 */
package unnamed

import android.view.View
import android.view.ViewParent
import android.view.Window
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import dev.prinevan.openstore.data.model.FdroidApp
import dev.prinevan.openstore.launcher.RecommendationChannelWorker
import java.util.ArrayList

/**
 * Single-argument callback that bundles many small lambdas. [kind] selects the behaviour,
 * [first] and [second] hold the captured values.
 */
class TaggedLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Byte,
) : UnaryFunction {

    /**
     * Side-effect branches return Unit. The others return a computed value: a pair, boolean,
     * string, list, measured item, registry or disposable. The locals declared above are shared
     * scratch values, and index starts at 0 as the loop counter.
     */
    override fun invoke(arg: Any?): Any? {
        var decorView: View? = null
        var result: Any? = null
        var index = 0
        val unit = UnitValue.INSTANCE
        when (kind.toInt()) {
            // Gives a pair of the entry's position for the key and the entry itself, or null when
            // positionOf finds no position.
            0 -> {
                val lookup = first as EntryLookup
                val key = second as String
                val entry = arg as LookupEntry
                val position = EntryLookup.positionOf(entry, key)
                if (position != null) {
                    result = ValuePair(position.toInt(), entry)
                }
                return result
            }
            // The captured previous value never changes, so every call compares against that same
            // value, and onChange runs each time the argument differs from it.
            1 -> {
                val previous = first as ObservedValue?
                val onChange = second as UnaryFunction
                val current = arg as ObservedValue?
                if (!Equality.areEqual(previous, current)) {
                    onChange.invoke(current)
                }
                return unit
            }
            2 -> {
                val outline = first as ShapeOutline
                val brush = second as PaintBrush?
                val scope = arg as DrawContentScope
                // The content is drawn first so that the outline is painted on top of it.
                scope.drawContent()
                UiUtils.drawOutline(scope, outline, brush, 0.0f, null, 60)
                return unit
            }
            3 -> {
                val holder = first as OutlineHolder
                val brush = second as PaintBrush?
                val scope = arg as DrawContentScope
                scope.drawContent()
                // Unlike kind 2, the outline is read from the holder on each draw, so a replaced
                // outline appears on the next draw.
                UiUtils.drawOutline(scope, holder.outline, brush, 0.0f, null, 60)
                return unit
            }
            4 -> {
                // Completion handler: it removes the handle from the registry whatever the cause,
                // including a null cause on normal completion.
                val owner = first as HandleOwner
                val handle = second as Handle?
                val cause = arg as Throwable?
                owner.registry.remove(handle)
                return unit
            }
            // The checks run in order and stop at the first true one. After the special package
            // case, it matches when the normalized query occurs in the normalized display name or
            // the normalized package name.
            5 -> {
                val resolver = first as AppNameResolver
                val query = second as String
                val app = arg as FdroidApp
                val packageName = app.packageName
                val name = AppNameResolver.displayName(app)
                val needle = StringNormalizer.normalize(query)
                // VLC is listed under a name that differs from its package, so match it explicitly
                return packageName == "org.videolan.vlc" && needle == "vlcforandroid"
                    || StringSearch.contains(StringNormalizer.normalize(name), needle, false)
                    || StringSearch.contains(StringNormalizer.normalize(packageName), needle, false)
                    || index != 0
            }
            // Completion handler that emits the captured event through the non-suspending tryEmit,
            // for any cause including null.
            6 -> {
                val sink = first as InteractionSink
                val event = second as InteractionEvent?
                val cause = arg as Throwable?
                sink.tryEmit(event)
                return unit
            }
            // A decor view is found only when the host view's direct parent is a DialogHostLayout
            // with a window. Otherwise every step below is skipped, and the disposer gets a null
            // view and false.
            7 -> {
                val hostView = first as View
                val onKey = second as BinaryFunction?
                arg as EffectScope
                val parent: ViewParent? = hostView.parent
                val dialogHost: DialogHostLayout? = if (parent is DialogHostLayout) parent else null
                val window: Window? = if (dialogHost != null) dialogHost.dialogWindow else null
                if (window != null) {
                    decorView = window.decorView
                }
                // The earlier focusable-in-touch-mode setting is captured before it is forced to
                // true, and passed to the returned disposer.
                val wasFocusable = if (decorView != null) decorView.isFocusableInTouchMode else false
                if (decorView != null) {
                    decorView.isFocusableInTouchMode = true
                }
                if (decorView != null) {
                    decorView.setOnKeyListener(KeyListenerAdapter(onKey, 0))
                }
                if (decorView != null) {
                    // The focus request is posted, so it runs after the current message instead of
                    // during this effect.
                    decorView.post(FocusRequestRunnable(decorView, 0))
                }
                return DecorFocusDisposer(decorView, wasFocusable)
            }
            // The view is stored in slot 0 of the shared array so other code holding the array can
            // reach it. Focus is requested by a posted runnable only when the view does not
            // already have focus.
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val holder = first as Array<View?>
                val onKey = second as BinaryFunction?
                val view = arg as View
                holder[0] = view
                view.setOnKeyListener(KeyListenerAdapter(onKey, 1))
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                if (!view.hasFocus()) {
                    view.post(FocusRequestRunnable(view, 1))
                }
                return unit
            }
            // Builds stable item keys. With a header, position 0 is the video and position 3 maps
            // to card 2 with key "2:" plus that card's key. Without a header, index is 0, so
            // position 3 maps to card 3.
            9 -> {
                val header = first as HeaderVideo?
                val cards = second as List<*>
                val position = arg as Int
                val key: String
                if (header != null && position == 0) {
                    key = "editorial-video"
                } else {
                    val cardIndex = position - (if (header != null) 1 else index)
                    key = "$cardIndex:${(cards[cardIndex] as CardItem).key()}"
                }
                return key
            }
            // Completion handler that removes the pending runnable from the owner's handler
            // whatever the cause.
            10 -> {
                val owner = first as HandlerOwner
                val runnable = second as PendingRunnable
                val cause = arg as Throwable?
                owner.handler.removeCallbacks(runnable)
                return unit
            }
            // Regex replacement callback: start keeps the first match's start, and end moves to
            // each match's exclusive end. For matches at 2..4 and then 8..9, start ends at 2 and
            // end at 10. Each match is replaced by an empty string.
            11 -> {
                val start = first as IntHolder
                val end = second as IntHolder
                val match = arg as RegexMatch
                if (start.value == -1) {
                    start.value = match.range().first
                }
                end.value = match.range().last + 1
                return ""
            }
            // The result is acted on only while this request is still the loader's current one, so
            // results of replaced requests are ignored.
            12 -> {
                val loader = first as ColorLoader
                val request = second as ColorRequest
                val color = arg as Int?
                val current = loader.current
                val sink = loader.colorSink
                if (current === request) {
                    request.completion.complete()
                    // A null color always sets the fixed fallback color. A real color is applied
                    // only if the loader is enabled, the ids match and the request was not
                    // cancelled.
                    if (color == null) {
                        sink.setColor(-14769520)
                    } else if (loader.enabled && request.id == loader.activeId && !request.cancelled) {
                        sink.setColor(color)
                    }
                    // A request that is both done and released is cleared from the loader, and
                    // only then does the next load start.
                    request.done = true
                    if (loader.current === request && request.released) {
                        loader.current = null
                        loader.loadNext()
                    }
                }
                return unit
            }
            // Records the entry and marks the tracker active. The returned DisposeAction, with tag
            // 4, carries the tracker and entry for later disposal.
            13 -> {
                val tracker = first as VisibilityTracker
                val entry = second as TrackedEntry?
                val scope = arg as EffectScope?
                tracker.entries.add(entry)
                tracker.active.setValue(true)
                return DisposeAction(tracker, entry, 4)
            }
            // Yields one pair per span in the line, keyed by consecutive item indices starting at
            // firstItemIndex, with constraints at the running offset. For spans 2, 1, 3 from item
            // 10, the pairs are item 10 at offset 0 with span 2, item 11 at offset 2 with span 1,
            // and item 12 at offset 3 with span 3.
            14 -> {
                val provider = first as SpanLayoutProvider
                val measurer = second as LineMeasurer
                val line = provider.lineConfiguration(arg as Int)
                var itemIndex = line.firstItemIndex
                val spans = line.spans as List<*>
                val list = ArrayList<Any?>(spans.size)
                val size = spans.size
                var offset = 0
                while (index < size) {
                    val span = (spans[index] as ItemSpan).packedValue.toInt()
                    val key = itemIndex
                    val constraints = measurer.childConstraints(offset, span)
                    val value = ConstraintsValue(constraints)
                    list.add(ValuePair(key, value))
                    itemIndex++
                    offset += span
                    index++
                }
                return list
            }
            // Measures a single item with constraints that start at offset 0 and cover its own
            // span.
            15 -> {
                val measurer = first as LineMeasurer
                val itemMeasurer = second as ItemMeasurer
                val position = arg as Int
                val spanProvider = measurer.spanProvider
                val slotCount = spanProvider.slotCount
                val span = spanProvider.spanOf(position)
                return itemMeasurer.measure(position, measurer.childConstraints(0, span), 0, span, itemMeasurer.measureParams)
            }
            // Adds the captured key to the registry's key set and returns a DisposeAction, with
            // tag 5, that carries the registry and the key.
            16 -> {
                val registry = first as StateRegistryImpl
                val scope = arg as EffectScope?
                registry.keys.add(second)
                return DisposeAction(registry, second, 5)
            }
            // Factory that builds a StateRegistryImpl from a restored map, which may be null, plus
            // the captured parent and save check.
            17 -> {
                val parent = first as RegistryParent?
                val saveCheck = second as SaveCheck?
                val restored = arg as Map<*, *>?
                return StateRegistryImpl(parent, restored, saveCheck)
            }
            // Places every computed placeable at its provider's packed offset, or at 0L when no
            // provider is given. A null placement list places nothing.
            18 -> {
                val items = first as List<*>
                val state = second as PlacementState
                val scope = arg as PlaceScope
                val placements = PlacementCalculator.computePlacements(items, state.layoutInfo)
                if (placements != null) {
                    val size = placements.size
                    while (index < size) {
                        val pair = placements[index] as ValuePair
                        val placeable = pair.first as PlaceableItem?
                        val offset = pair.second as OffsetProvider?
                        PlaceScope.placeAt(scope, placeable, if (offset != null) (offset.get() as IntOffsetValue).packed else 0L)
                        index++
                    }
                }
                return unit
            }
            // The stored offset is negated and scaled before rounding: an offset of 12.5 gives a
            // shift of -12.5, which is multiplied by scaleFactor and then rounded to whole pixels.
            20 -> {
                val placeable = first as PlaceableItem?
                val node = second as ScrollOffsetNode
                val scope = arg as PlaceScope
                val shift = -(node.offsetState.current() as Number).toFloat()
                PlaceScope.placeShifted(scope, placeable, Rounding.roundToInt(node.scaleFactor() * shift), null, 12)
                return unit
            }
            // Both animations are cleared. For a graph destination, the hierarchy is walked until
            // an ancestor equals the current destination's parent, and in that case no pop-up is
            // set.
            21 -> {
                val destination = first as NavDestinationNode
                val controller = (second as NavigatorHost).controller
                val options = arg as NavOptionsSpec
                val anim = options.anim
                anim.enterAnim = 0
                anim.exitAnim = 0
                if (destination is NavGraphNode) {
                    val iterator = DestinationUtils.hierarchy(destination).iterator()
                    do {
                        if (!iterator.hasNext()) {
                            // The hierarchy ran out without a match, so the options pop up to the
                            // last element of the sequence built from the graph, not inclusive and
                            // saving state. A null graph or an empty sequence goes to the error
                            // helper and returns null.
                            val graph = controller.graph
                            if (graph != null) {
                                val chain = SequenceUtils.generateSequence(graph, DestinationStep(2)).iterator()
                                if (chain.hasNext()) {
                                    var last = chain.next()
                                    while (chain.hasNext()) {
                                        last = chain.next()
                                    }
                                    options.popUpToId = (last as NavDestinationNode).identity.id
                                    options.popUpInclusive = false
                                    options.popUpSaveState = true
                                    break
                                }
                                Errors.noSuchElement("Sequence is empty.")
                                return result
                            }
                            Errors.illegalState("You must call setGraph() before calling getGraph()")
                            return result
                        }
                        val ancestor = iterator.next() as NavDestinationNode?
                        val currentDestination = controller.currentDestination()
                    } while (!Equality.areEqual(ancestor, currentDestination?.parent))
                }
                result = unit
                return result
            }
            22 -> {
                val state = first as ObservableState?
                val payload = second as EffectPayload?
                val scope = arg as EffectScope?
                return DisposeAction(state, payload, 6)
            }
            // Moves the controller's shared lifecycle observer only when the owner changed: it is
            // removed from the previous owner's lifecycle, if there is one, then added to the new
            // one. The same owner leaves everything as it is.
            23 -> {
                val host = first as NavigatorHost
                val owner = second as LifecycleHolder
                val scope = arg as EffectScope?
                val controller = host.controller
                val observer = controller.lifecycleObserver
                if (owner != controller.lifecycleOwner) {
                    val previousOwner = controller.lifecycleOwner
                    if (previousOwner != null) {
                        val lifecycle = previousOwner.lifecycle()
                        if (lifecycle != null) {
                            lifecycle.removeObserver(observer)
                        }
                    }
                    controller.lifecycleOwner = owner
                    owner.lifecycle().addObserver(observer)
                }
                return EmptyDisposable(2)
            }
            // Registers a new lifecycle callback on the owner and returns a DisposeAction, with
            // tag 7, that carries the owner and the callback.
            24 -> {
                val owner = first as LifecycleHolder
                val state = second as MutableObservableState?
                arg as EffectScope
                val callback = LifecycleCallback(state, 2)
                owner.lifecycle().addObserver(callback)
                return DisposeAction(owner, callback, 7)
            }
            // Both offsets are converted to pixels with the place scope. rtlAware chooses
            // placeRelative instead of a plain place at those coordinates.
            25 -> {
                val node = first as OffsetNode
                val placeable = second as PlaceableItem?
                val scope = arg as PlaceScope
                val rtlAware = node.rtlAware
                val x = node.offsetX
                if (rtlAware) {
                    PlaceScope.placeRelative(scope, placeable, UiUtils.toPixels(x, scope), UiUtils.toPixels(node.offsetY, scope))
                } else {
                    scope.place(placeable, UiUtils.toPixels(x, scope), UiUtils.toPixels(node.offsetY, scope), 0.0f)
                }
                return unit
            }
            // batchPlacing is true only while the action places the items, and is reset to false
            // right after.
            26 -> {
                val state: ObservableState = first as MutableObservableState
                val placeables = second as ArrayList<*>
                val scope = arg as PlaceScope
                val action = PlaceAllAction(placeables, 1)
                scope.batchPlacing = true
                action.invoke(scope)
                scope.batchPlacing = false
                state.value
                return unit
            }
            // The whole buffer is sent each time, so every send carries all elements so far: after
            // a and then b, the second send holds a and b.
            27 -> {
                @Suppress("UNCHECKED_CAST")
                val buffer = first as ArrayList<Any?>
                val port: SendPort = second as BufferedSendPort
                buffer.add(arg)
                val sent = port.trySend(ListUtils.toList(buffer))
                // A successful send returns Unit. A closed channel rethrows its cause, or reaches
                // the error helper when there is no cause, and other failures also reach the error
                // helper.
                if (sent !is FailedResult) {
                    result = unit
                } else if (sent is ClosedResult) {
                    val cause = sent.cause
                    if (cause != null) {
                        throw cause
                    }
                    Errors.illegalState("Trying to call 'getOrThrow' on a channel closed without a cause")
                } else {
                    Errors.illegalState("Trying to call 'getOrThrow' on a failed result of a non-closed channel")
                }
                return result
            }
            // The ring radius is half the indicator size minus half the stroke width. With a 20 px
            // size and a 2 px stroke, the circle is drawn at radius 9, so the stroke spans 8 to
            // 10.
            28 -> {
                val colorState = first as ObservableState
                val widthState = second as ObservableState
                val scope = arg as CanvasScope
                val strokeWidth = scope.dpToPx(2.0f)
                val color = (colorState.value as ColorValue).packed
                val radius = scope.dpToPx(IndicatorDefaults.size / 2.0f)
                val halfStroke = strokeWidth / 2.0f
                UiUtils.drawCircle(scope, color, radius - halfStroke, 0L, StrokeStyle(strokeWidth, 0.0f, 0, 0, 30), 108)
                // A fill is drawn only for a positive width, with radius equal to the width in
                // pixels minus half the stroke.
                if ((widthState.value as DpValue).value.compareTo(0.0f) > 0) {
                    UiUtils.drawCircle(
                        scope, (colorState.value as ColorValue).packed,
                        scope.dpToPx((widthState.value as DpValue).value) - halfStroke, 0L, FillStyle.INSTANCE, 108
                    )
                }
                return unit
            }
            else -> {
                val worker: BaseWorker = first as RecommendationChannelWorker
                val fileRef = second as ObjectHolder
                @Suppress("UNCHECKED_CAST")
                val list = arg as List<Nothing>
                FeaturedRecommendationCache.saveIncomplete(worker.appContext, fileRef.value as FeaturedCatalogFile, list)
                return unit
            }
        }
    }
}
