/*
 * A single-argument callback holding four captured objects that picks one of fourteen behaviors by
 * its kind byte, casting the captures to the types that branch expects. Branches start a text
 * input session, apply an install outcome to the details UI state, bind a navigation entry to a
 * lifecycle, page by an offset, step looping animations by frame time, sum line sizes, open a
 * session, drive a scroll animation, navigate, and handle search bar focus, submit and focus
 * links. Kind and captures must match, or the casts throw ClassCastException.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import dev.prinevan.openstore.data.catalog.FeaturedCatalog;
import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SwitchLambda implements ObjectFunction {
    /**
     * Selects the branch in invoke; values outside 0 to 12 all run the focus-link branch.
     */
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Builds a kind 5 instance: sizes, counter, items and state fill the four captures in that
     * order.
     */
    public SwitchLambda(ArrayList sizes, IntBox counter, List items, int position, ListLayoutState state) {
        this.kind = 5;
        this.first = sizes;
        this.second = counter;
        this.third = items;
        this.fourth = state;
    }

    public SwitchLambda(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                InstallHelper helper = (InstallHelper) this.first;
                TextInputHost host = (TextInputHost) this.second;
                SeekResult value = (SeekResult) this.third;
                InputOptions options = (InputOptions) this.fourth;
                // Only an active helper opens a session; otherwise nothing is started, but a
                // DisposeLambda is still returned.
                if (helper.isActive()) {
                    EditorState state = helper.inputState;
                    EditCallback onValueChange = helper.onValueChange;
                    EditCallback onImeAction = helper.onImeAction;
                    ObjectBox sessionBox = new ObjectBox();
                    // The box goes to the callback while still empty and is filled only after
                    // startInput returns, so the callback sees no session until then.
                    EditLambda callback = new EditLambda(state, onValueChange, sessionBox, (byte) 20);
                    PlatformInputService platform = host.platformService;
                    platform.startInput(value, options, callback, onImeAction);
                    InputSession session = new InputSession(host, platform);
                    // The new session is published on the host, in the box and on the helper, so
                    // all three refer to the same object.
                    host.currentSession.set(session);
                    sessionBox.value = session;
                    helper.session = session;
                }
                return new DisposeLambda((byte) 1);
            }
            case 1: {
                DetailsViewModel viewModel = (DetailsViewModel) this.first;
                Context context = (Context) this.second;
                String appPackage = (String) this.third;
                StoreBundle bundle = (StoreBundle) this.fourth;
                // obj is the install outcome as a Boolean; a null would throw on unboxing.
                boolean success = (Boolean) obj;
                // busy is cleared before either outcome is written.
                viewModel.busy = false;
                StateCell uiState = viewModel.uiState;
                if (success) {
                    // The receipt may be null, in which case the version code, version name and
                    // receipt written below are null as well.
                    InstallReceipt receipt = InstallReceipts.find(context, appPackage, bundle.sourceId);
                    Object current;
                    DetailsUiState updated;
                    // retry until the state update is applied atomically
                    do {
                        current = uiState.getValue();
                        DetailsUiState state = (DetailsUiState) current;
                        InstallStatus status = InstallStatus.COMPLETED;
                        String ownPackage = context.getPackageName();
                        Long versionCode = receipt != null ? Long.valueOf(receipt.versionCode) : null;
                        String versionName = receipt != null ? receipt.versionName : null;
                        // Builds a copy with status COMPLETED, the receipt's version code and
                        // name, the receipt itself and this app's own package name.
                        updated = DetailsUiState.copy(state, null, null, null, null, false, null, null, null, status,
                                false, 0, 0L, 0L, true, null, null, versionCode, versionName, receipt, false, false,
                                ownPackage, null, null, null, null, null, false, null, -22842369, 3);
                    } while (!uiState.compareAndSet(current, updated));
                    // After success, cache entries named after each file in the bundle are
                    // removed.
                    DownloadCache cache = viewModel.downloadCache;
                    // The name list is presized from the bundle through sizeOrDefault, with 10 as
                    // the fallback.
                    ArrayList names = new ArrayList<>(CollectionUtils.sizeOrDefault(bundle, 10));
                    for (File file : (List<File>) bundle.files) {
                        names.add(file.getName());
                    }
                    cache.remove(names);
                } else {
                    // On failure the same compare-and-set loop writes a copy with status FAILED,
                    // retrying if another writer changed the state first.
                    Object current;
                    do {
                        current = uiState.getValue();
                    } while (!uiState.compareAndSet(current,
                            DetailsUiState.copy((DetailsUiState) current, null, null, null, null, false, null, null,
                                    null, InstallStatus.FAILED, false, 0, 0L, 0L, false, null, null, null, null, null,
                                    false, false, null, null, null, null, null, null, false, null, -3073, 3)));
                }
                return VoidResult.INSTANCE;
            }
            case 2: {
                LifecycleOwnerHost owner = (LifecycleOwnerHost) this.first;
                RouteNavigator navigator = (RouteNavigator) this.second;
                EntryHost host = (EntryHost) this.third;
                RouteEntry entry = (RouteEntry) this.fourth;
                // The observer goes on the owner's lifecycle and the listener on the navigator,
                // and then host, owner, entry and navigator are bound once right away.
                EntryObserver observer = new EntryObserver(host, owner, entry, navigator, (byte) 1);
                EntryListener listener = new EntryListener(host, owner, entry, navigator);
                owner.lifecycle().addObserver(observer);
                navigator.addListener(listener);
                EntryBinding.bind(host, owner, entry, navigator);
                // The returned EntryDisposer holds the same observer and listener instances
                // registered here.
                return new EntryDisposer(host, owner, observer, navigator, listener);
            }
            case 3: {
                PageState pages = (PageState) this.first;
                Releasable onPageChange = (Releasable) this.second;
                TaskScope scope = (TaskScope) this.third;
                View[] views = (View[]) this.fourth;
                // obj is a page offset relative to the current page.
                int offset = (Integer) obj;
                int current = pages.currentPage();
                int count = pages.pageCount();
                Integer target;
                // Example: on page 3 of 5, offset +4 clamps 7 to 4 and targets page 4; offset -1
                // on page 0 clamps to 0, equals the current page and gives no target. Zero pages
                // or a zero offset also give no target.
                if (count > 0 && offset != 0) {
                    int clamped = MathUtils.clamp(offset + current, 0, count - 1);
                    target = clamped == current ? null : Integer.valueOf(clamped);
                } else {
                    target = null;
                }
                if (target != null) {
                    int page = target.intValue();
                    // onPageChange runs before the scroll task is launched, and only when the page
                    // actually changes.
                    onPageChange.invoke();
                    Tasks.launch(scope, null, null, new ScrollToPageTask(pages, page, views, null), 3);
                }
                return VoidResult.INSTANCE;
            }
            case 4: {
                StateRef timeState = (MutableStateRef) this.first;
                InfiniteAnimationHost host = (InfiniteAnimationHost) this.second;
                FloatBox scale = (FloatBox) this.third;
                TaskScope scope = (TaskScope) this.fourth;
                // obj is the frame time; a non-null override state inside timeState replaces it as
                // the play time.
                long frameTime = (Long) obj;
                StateRef override = (StateRef) timeState.getValue();
                long playTime = override != null ? ((Number) override.getValue()).longValue() : frameTime;
                long startTime = host.startTime;
                ItemArray animations = host.animations;
                // An unset start time (Long.MIN_VALUE) or a changed animation scale resets the
                // start to this frame's time and marks every animation to restart.
                if (startTime == Long.MIN_VALUE || scale.value != MathUtils.animationScale(scope.context())) {
                    host.startTime = frameTime;
                    Object[] items = animations.items;
                    int size = animations.size;
                    for (int index = 0; index < size; index++) {
                        ((LoopAnimation) items[index]).restart = true;
                    }
                    scale.value = MathUtils.animationScale(scope.context());
                }
                float currentScale = scale.value;
                if (currentScale == 0.0F) {
                    // animations are disabled: jump straight to the target values
                    Object[] items = animations.items;
                    int size = animations.size;
                    for (int index = 0; index < size; index++) {
                        LoopAnimation animation = (LoopAnimation) items[index];
                        Object target = animation.spec.targetValue;
                        animation.valueState.setValue(target);
                        animation.restart = true;
                    }
                } else {
                    // Elapsed time is divided by the scale, so a scale of 2 halves progress: 1000
                    // ms of play time gives 500.
                    long elapsed = (long) ((playTime - host.startTime) / currentScale);
                    Object[] items = animations.items;
                    int size = animations.size;
                    boolean allFinished = true;
                    for (int index = 0; index < size; index++) {
                        LoopAnimation animation = (LoopAnimation) items[index];
                        boolean finished = animation.finished;
                        if (!finished) {
                            animation.parent.restartFlag.setValue(Boolean.FALSE);
                            // A restarting animation takes the current elapsed time as its start
                            // offset, so its own time begins at zero.
                            if (animation.restart) {
                                animation.restart = false;
                                animation.startOffset = elapsed;
                            }
                            long time = elapsed - animation.startOffset;
                            Object frameValue = animation.spec.valueAt(time);
                            animation.valueState.setValue(frameValue);
                            // Once an animation is finished it is skipped on later frames and no
                            // longer keeps the host running.
                            finished = AnimationSpecs.isFinished(animation.spec, time);
                            animation.finished = finished;
                        }
                        if (!finished) {
                            allFinished = false;
                        }
                    }
                    // runningState is true while at least one animation is unfinished; with no
                    // animations it becomes false.
                    host.runningState.setValue(!allFinished);
                }
                return VoidResult.INSTANCE;
            }
            case 5: {
                List sizes = (List) this.first;
                IntBox counter = (IntBox) this.second;
                List items = (List) this.third;
                ListLayoutState state = (ListLayoutState) this.fourth;
                // obj is one measured line; its placeable sizes are summed along the list's axis.
                MeasuredLine line = (MeasuredLine) obj;
                PlaceableSizes placeables = line.placeables;
                // A line without placeables counts as zero items and adds a total of 0.
                int count = placeables != null ? placeables.count() : 0;
                int total = 0;
                for (int index = 0; index < count; index++) {
                    LayoutAxis orientation = state.orientation;
                    PlaceableSizes current = line.placeables;
                    // Example: a packed value of 0x0000006400000032 adds 50 for a vertical list
                    // and 100 for a horizontal one.
                    long packed = current != null ? current.packedSize(index) : 0L;
                    // vertical lists take the low 32 bits of the packed size, horizontal ones the high 32 bits
                    total += (int) (orientation == LayoutAxis.Vertical ? packed & 0xffffffffL : packed >> 32);
                }
                // The total is recorded only when a sizes list was captured.
                if (sizes != null) {
                    sizes.add(Integer.valueOf(total));
                }
                // counter rises by one per line until it reaches the number of items.
                if (counter.value != items.size()) {
                    counter.value++;
                }
                return VoidResult.INSTANCE;
            }
            case 6: {
                SessionOwner owner = (SessionOwner) this.first;
                SessionContext context = (SessionContext) this.second;
                SessionState state = (SessionState) this.third;
                SessionListener listener = (SessionListener) this.fourth;
                // Replaces the owner's session with a new one and returns a DisposeAction of kind
                // 9 over the owner.
                owner.session = new Session(context, state, listener);
                return new DisposeAction(owner, (byte) 9);
            }
            case 7: {
                FloatBox consumed = (FloatBox) this.first;
                ScrollHandler handler = (ScrollHandler) this.second;
                ScrollScopeHandle scrollScope = (ScrollScopeHandle) this.third;
                FloatPredicate shouldStop = (FloatPredicate) this.fourth;
                AnimationRun run = (AnimationRun) obj;
                VoidResult result = VoidResult.INSTANCE;
                // delta is the animation's current value minus the running total already scrolled.
                float delta = ((Number) run.valueState.getValue()).floatValue() - consumed.value;
                // Example: value 30 with 20 consumed gives delta 10; if scrollBy returns 6, the
                // leftover 4 is not negligible, so the run is cancelled and consumed stays 20.
                if (!FloatUtils.isNegligible(delta)) {
                    // stop once the scroll could not take the whole delta
                    if (!FloatUtils.isNegligible(delta - handler.scrollBy(scrollScope, delta))) {
                        run.cancel();
                        return result;
                    }
                    consumed.value += delta;
                }
                // Even after a full scroll, the run stops once shouldStop accepts the new total.
                if ((Boolean) shouldStop.invoke(consumed.value)) {
                    run.cancel();
                }
                return result;
            }
            case 8: {
                BooleanBox navigated = (BooleanBox) this.first;
                DestinationNavigator navigator = (DestinationNavigator) this.second;
                Destination destination = (Destination) this.third;
                Bundle arguments = (Bundle) this.fourth;
                RouteEntry entry = (RouteEntry) obj;
                // The flag is set before navigating, so it is already true while navigate runs.
                navigated.value = true;
                // The entry passed in as obj goes to navigate together with an empty collection.
                navigator.navigate(destination, arguments, entry, EmptyCollection.INSTANCE);
                return VoidResult.INSTANCE;
            }
            case 9: {
                MutableStateRef active = (MutableStateRef) this.first;
                String query = (String) this.second;
                SearchBarState searchBar = (SearchBarState) this.third;
                MutableStateRef text = (MutableStateRef) this.fourth;
                FocusChange focus = (FocusChange) obj;
                // obj is a focus change; losing focus is handled only while the search is active.
                if (!focus.isFocused() && (Boolean) active.getValue()) {
                    SearchActions.onFocusLost(query, searchBar, active, text);
                }
                return VoidResult.INSTANCE;
            }
            case 10: {
                SearchBarState searchBar = (SearchBarState) this.first;
                ObjectFunction onSearch = (ObjectFunction) this.second;
                MutableStateRef active = (MutableStateRef) this.third;
                MutableStateRef text = (MutableStateRef) this.fourth;
                // Submitting ignores obj and delegates with the captured search bar, callback and
                // states.
                SearchActions.onSubmit(searchBar, onSearch, active, text);
                return VoidResult.INSTANCE;
            }
            case 11: {
                String currentQuery = (String) this.first;
                RouteNavigator navigator = (RouteNavigator) this.second;
                StateRef results = (MutableStateRef) this.third;
                MutableStateRef text = (MutableStateRef) this.fourth;
                String query = (String) obj;
                // Resubmitting the current query while results exist clears the text instead of
                // navigating; any other query, or an empty result list, navigates to the search
                // route.
                if (query.equals(currentQuery) && !((List) results.getValue()).isEmpty()) {
                    if (!((List) results.getValue()).isEmpty()) {
                        text.setValue("");
                    }
                } else {
                    // The query is URI-encoded so it forms one path segment, for example "a b"
                    // becomes "a%20b".
                    navigator.navigate(MiscUtils.concat("search/", Uri.encode(query)), new NavOptionsLambda((byte) 14));
                }
                return VoidResult.INSTANCE;
            }
            case 12: {
                MutableStateRef text = (MutableStateRef) this.first;
                SearchBarState searchBar = (SearchBarState) this.second;
                RouteNavigator navigator = (RouteNavigator) this.third;
                MutableStateRef active = (MutableStateRef) this.fourth;
                // Opens results for the text held in the text state at the moment of the call.
                SearchNavigation.openResults(searchBar, navigator, text, active, (String) text.getValue());
                return VoidResult.INSTANCE;
            }
            default:
            // Every kind not handled above falls through to this branch.
            case 13: {
                FocusTarget primary = (FocusTarget) this.first;
                FocusTarget secondary = (FocusTarget) this.second;
                StateRef expanded = (MutableStateRef) this.third;
                StateRef input = (MutableStateRef) this.fourth;
                FocusLinks links = (FocusLinks) obj;
                // The primary target is always linked; the secondary only while expanded is true
                // and the input text is non-empty.
                links.setPrimary(primary);
                if ((Boolean) expanded.getValue() && !((InputValue) input.getValue()).text.isEmpty()) {
                    links.setSecondary(secondary);
                }
                return VoidResult.INSTANCE;
            }
        }
    }
}
