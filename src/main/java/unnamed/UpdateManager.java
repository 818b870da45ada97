/*
 * View model that runs a sequential update-all flow and publishes its progress through a state
 * flow of TabUiState. updateAll collects the listed updates not already downloading and starts a
 * new UpdateAllQueue run. processQueue then moves one package at a time into the active slot and
 * launches its update. Each launch carries an UpdateToken of run id, token and package, which
 * tryAdvance and isAllowed check against the queue before advancing it. publishState and
 * handleError write the UI state in compare-and-set retry loops, so a concurrent change to the
 * flow is reread rather than overwritten.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.greenline.store.R;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class UpdateManager
extends ViewModel {
    public final ApkInstaller installer;
    /**
     * Read-only view over stateFlow for observers.
     */
    public final StateFlow scope;
    public final MutableStateFlow<TabUiState> stateFlow;
    /**
     * Maps package name to AppEntry2 for the current run; updateAll replaces it, and it is emptied
     * when the queue has no active package or on reset.
     */
    public Map updates;
    public final LinkedHashMap<String, Job> pendingUpdates;
    public final LinkedHashMap failedUpdates;
    public UpdateAllQueue state;
    /**
     * Starts at 1; each updateAll takes the current value as the new run id and then increments
     * it.
     */
    public long sessionId;

    public UpdateManager(ApkInstaller installer) {
        super();
        this.installer = installer;
        this.stateFlow = StateFlowKt.MutableStateFlow(new TabUiState(false, false, CollectionsKt.emptyList(), CollectionsKt.emptyList(), null, SetsKt.emptySet(), MapsKt.emptyMap(), false, 0, 0, null, null, false));
        this.scope = FlowKt.asStateFlow(this.stateFlow);
        this.pendingUpdates = new LinkedHashMap();
        this.state = new UpdateAllQueue(0L, null, 0, 255);
        this.updates = MapsKt.emptyMap();
        this.sessionId = 1L;
        this.failedUpdates = new LinkedHashMap();
    }

    /**
     * Returns null when no release matches. Otherwise the result combines the installed app's
     * fields with the first release after sorting by CANDIDATE_ORDER, and keeps the whole sorted
     * list.
     */
    public static AppEntry2 selectBestUpdate(InstalledApp fieldItem, List list) {
        Iterable iterable = UpdateMatcher.matchReleases(fieldItem, list);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            StoreRelease release = (StoreRelease)iterator.next();
            arrayList.add(release);
        }
        List sorted = CollectionsKt.sortedWith(arrayList, UpdateComparators.CANDIDATE_ORDER);
        StoreRelease best = (StoreRelease)CollectionsKt.firstOrNull(sorted);
        if (best == null) {
            return null;
        }
        return new AppEntry2(fieldItem.packageName, fieldItem.title, fieldItem.iconUrl, fieldItem.versionName, best.label, best.versionCode, best.appId, fieldItem.versionCode, best.source, best.versionName, best.packageName, sorted);
    }

    public final boolean tryAdvance(UpdateToken token, UpdatePhase phase) {
        // A null token means the update is not part of update-all, so it counts as advanced.
        if (token == null) {
            return true;
        }
        if (this.isAllowed(token, phase)) {
            // The queue is replaced only when the token is allowed for this phase and
            // advanceCompleted yields a different queue; an equal queue returns false.
            UpdateAllQueue updateAllQueue = this.state.advanceCompleted(token.runId, token.token, token.packageName);
            if (!updateAllQueue.equals(this.state)) {
                this.state = updateAllQueue;
                return true;
            }
        }
        return false;
    }

    public final boolean isAllowed(UpdateToken token, UpdatePhase phase) {
        return token == null || this.state.matchesToken(token.runId, token.token, token.packageName, phase);
    }

    public final void publishState() {
        MutableStateFlow flow;
        Object current;
        TabUiState uiState;
        boolean running;
        int completed;
        int total;
        String activePackage;
        String activeTitle;
        do {
            flow = this.stateFlow;
            current = flow.getValue();
            uiState = (TabUiState)current;
            UpdateAllQueue queue = this.state;
            // Running while a package is active or any packages remain pending.
            running = queue.activePackage != null || !queue.pendingPackages.isEmpty();
            UpdateAllQueue latest = this.state;
            completed = latest.completed;
            total = latest.total;
            activePackage = latest.activePackage;
            Map currentUpdates = this.updates;
            // The title lookup is rebuilt on every retry from the current updates map.
            LinkedHashMap titles = new LinkedHashMap(MapsKt.mapCapacity(currentUpdates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) currentUpdates.entrySet()) {
                titles.put(entry.getKey(), ((AppEntry2)entry.getValue()).title);
            }
            activeTitle = null;
            if (activePackage != null) {
                // Show the app's title when known and not blank, otherwise its package name
                String title = (String)titles.get(activePackage);
                activeTitle = title != null && !StringsKt.isBlank(title) ? title : activePackage;
            }
        } while (!flow.compareAndSet(current, TabUiState.copy(uiState, false, false, null, null, null, null, null, running, completed, total, activePackage, activeTitle, 61567)));
    }

    public final void applyUpdateIfNeeded(Context context, UpdateToken token) {
        // Single updates carry no token and stop here without touching the queue.
        if (token == null) {
            return;
        }
        context = context.getApplicationContext();
        this.processQueue(context);
    }

    public final void processQueue(Context context) {
        UpdateAllQueue queue = this.state;
        long token = queue.nextToken;
        List pending = queue.pendingPackages;
        // When a package is still active the queue is left as it is, and that package is launched
        // again below.
        if (queue.activePackage == null && !pending.isEmpty()) {
            // Move the first pending package into the active slot
            queue = UpdateAllQueue.copy(queue, CollectionsKt.drop(pending, 1), (String)CollectionsKt.first(pending), token, UpdatePhase.Downloading, token + 1L, 0, 193);
        }
        this.state = queue;
        this.publishState();
        String activePackage = this.state.activePackage;
        // With nothing active after the step above, the run is over and its update map is dropped.
        if (activePackage == null) {
            this.updates = MapsKt.emptyMap();
            return;
        }
        AppEntry2 entry = (AppEntry2)this.updates.get(activePackage);
        UpdateAllQueue updateAllQueue = this.state;
        Long activeToken = updateAllQueue.activeToken;
        long runId = updateAllQueue.runId;
        // A package with no entry is marked completed, and the method recurses to pick the next
        // pending package.
        if (entry == null) {
            this.state = updateAllQueue.advanceCompleted(runId, activeToken, activePackage);
            this.processQueue(context);
            return;
        }
        this.launchUpdate(context, entry, new UpdateToken(runId, activeToken, activePackage));
    }

    /** Starts update-all: every listed update not already downloading, in a new run, one at a time. */
    public final void updateAll(Context context) {
        TabUiState uiState = this.stateFlow.getValue();
        LinkedHashMap entries = new LinkedHashMap();
        for (AppEntry2 entry : uiState.updates) {
            if (!uiState.downloading.contains(entry.packageName)) {
                entries.put(entry.packageName, entry);
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        this.updates = entries;
        // The current sessionId becomes the run id before the increment, and entries.size() is
        // passed as the third argument; three eligible updates pass 3.
        this.state = new UpdateAllQueue(this.sessionId++, new ArrayList(entries.keySet()), entries.size(), 0);
        this.processQueue(context.getApplicationContext());
    }

    public final void reset() {
        // Rebuilds the same idle queue the constructor creates, then publishes it.
        this.state = new UpdateAllQueue(0L, null, 0, 255);
        this.updates = MapsKt.emptyMap();
        this.publishState();
    }

    public final void launchUpdate(Context context, AppEntry2 entry, UpdateToken token) {
        String updatePackage = entry.updatePackageName;
        String packageName = entry.packageName;
        // Only same-package updates run automatically; a different update package is logged and
        // its slot advanced with the Downloading phase, and the queue moves on.
        if (!Objects.equals(updatePackage, packageName)) {
            Log.w("GreenLineUpdates", "Cross-package update must be confirmed in details: " + packageName + " -> " + updatePackage);
            if (this.tryAdvance(token, UpdatePhase.Downloading)) {
                this.applyUpdateIfNeeded(context, token);
            }
            return;
        }
        // The update runs in a coroutine on the view model's scope, so it is cancelled when the
        // view model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> UpdatesKt.runUpdate(this, token, entry, context, continuation));
    }

    public final void installPackage(Context context, AppEntry2 appEntry2, StoreBundle bundle, UpdateToken token) {
        String packageName = appEntry2.updatePackageName;
        Log.i("GreenLineUpdates", "Starting install for " + packageName + ": " + bundle.files.size() + " file(s)");
        CoroutineScope viewModelScope = ViewModelKt.getViewModelScope(this);
        InstallStartHandler startHandler = new InstallStartHandler(this, token, packageName, context, bundle);
        // The two callbacks differ only in the mode byte, 0 or 1, and share token, package and
        // context.
        InstallCallback firstCallback = new InstallCallback(this, token, packageName, context, (byte) 0);
        InstallCallback secondCallback = new InstallCallback(this, token, packageName, context, (byte) 1);
        this.installer.launchInstall(packageName, bundle, startHandler, firstCallback, secondCallback, viewModelScope);
    }

    public final void handleError(Context context, String packageName, Throwable error) {
        Log.e("GreenLineUpdates", "Update failed for " + packageName, error);
        // These failures carry a message meant for the user
        boolean userFacing = error instanceof DownloadException || error instanceof InstallException || error instanceof InstallerNotFoundException || error instanceof UpdateCheckException;
        if (userFacing) {
            String message = error.getMessage();
            if (message == null) {
                // Falls back to the generic loading-error string when the exception has no
                // message.
                message = context.getString(R.string.loading_error);
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            String message = error.getMessage();
            // The memory toast is shown only when the message contains "Failed to
            // allocate". A null message falls through to the generic error.
            if (message != null && StringsKt.contains(message, "Failed to allocate", false)) {
                Toast.makeText(context, R.string.insufficient_memory, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }
        MutableStateFlow flow;
        Object current;
        TabUiState uiState;
        // Retries until compare-and-set succeeds, removing the package from the downloading set
        // and from the progress map.
        do {
            flow = this.stateFlow;
            current = flow.getValue();
            uiState = (TabUiState)current;
        } while (!flow.compareAndSet(current, TabUiState.copy(uiState, false, false, null, null, null, SetsKt.minus(uiState.downloading, packageName), MapsKt.minus(uiState.progress, packageName), false, 0, 0, null, null, 65439)));
    }
}
