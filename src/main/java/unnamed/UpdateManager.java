package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.greenline.store.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the update-all queue with at most one active package at a time. Every queue change is
 * mirrored into stateFlow through publishState.
 */
public final class UpdateManager
extends ij3 {
    public final ApkInstaller installer;
    public final ub2 scope;
    public final fy2 stateFlow;
    public Map updates;
    public final LinkedHashMap pendingUpdates;
    public final LinkedHashMap failedUpdates;
    public UpdateAllQueue state;
    public long sessionId;

    public UpdateManager(ApkInstaller installer) {
        super();
        this.installer = installer;
        this.stateFlow = gy2.a(new TabUiState(false, false, ck0.f, ck0.f, null, hk0.f, dk0.f, false, 0, 0, null, null, null, null, null, null));
        this.scope = r80.l(this.stateFlow);
        this.pendingUpdates = new LinkedHashMap();
        this.state = new UpdateAllQueue(0L, null, 0, 255);
        this.updates = dk0.f;
        this.sessionId = 1L;
        this.failedUpdates = new LinkedHashMap();
    }

    /**
     * Returns null when t0 yields nothing. Otherwise the entry keeps the whole sorted candidate
     * list alongside the chosen one.
     */
    public static AppEntry2 selectBestUpdate(FieldItem fieldItem, List list) {
        Iterable iterable = UpdateMatcher.matchReleases(fieldItem, list);
        ArrayList arrayList = new ArrayList(sx.h0(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            StoreRelease release = (StoreRelease)iterator.next();
            arrayList.add(new UpdateCandidate(release.source, release.versionName, release.packageName, release.versionCode, release.downloadUrl, release.fileSize, release.label));
        }
        List sorted = qx.O0(arrayList, UpdateComparators.CANDIDATE_ORDER);
        Object t0 = qx.t0(sorted);
        if (t0 == null) {
            return null;
        }
        UpdateCandidate best = (UpdateCandidate)t0;
        return new AppEntry2(fieldItem.packageName(), fieldItem.title, fieldItem.iconUrl(), fieldItem.versionName, best.label, best.versionCode, best.downloadUrl, best.fileSize, fieldItem.versionCode, best.source, best.versionName, best.packageName, sorted);
    }

    /**
     * A null token always succeeds. Otherwise this returns true only if the token matches the
     * phase and advancing really changed the queue, so a repeated token cannot advance twice.
     */
    public final boolean tryAdvance(UpdateToken token, UpdatePhase phase) {
        if (token == null) {
            return true;
        }
        if (this.isAllowed(token, phase)) {
            UpdateAllQueue updateAllQueue = this.state.advanceCompleted(token.runId, token.token, token.packageName);
            if (!updateAllQueue.equals(this.state)) {
                this.state = updateAllQueue;
                return true;
            }
        }
        return false;
    }

    public final boolean isAllowed(UpdateToken token, UpdatePhase phase) {
        boolean bl;
        if (token == null) {
            bl = true;
        } else {
            UpdateAllQueue updateAllQueue = this.state;
            bl = updateAllQueue.matchesToken(token.runId, token.token, token.packageName, phase);
        }
        return bl;
    }

    public final void publishState() {
        fy2 flow;
        Object current;
        TabUiState uiState;
        boolean running;
        int completed;
        int total;
        String activePackage;
        String activeTitle;
        // Retries until flow.i accepts the new value against the one just read, recomputing
        // everything from the latest state each time.
        do {
            flow = this.stateFlow;
            current = flow.getValue();
            uiState = (TabUiState)current;
            UpdateAllQueue queue = this.state;
            // The queue counts as running while a package is active or any are still pending.
            running = queue.activePackage != null || !queue.pendingPackages.isEmpty();
            UpdateAllQueue latest = this.state;
            completed = latest.completed;
            total = latest.total;
            activePackage = latest.activePackage;
            Map currentUpdates = this.updates;
            LinkedHashMap titles = new LinkedHashMap(pm1.J(currentUpdates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) currentUpdates.entrySet()) {
                titles.put(entry.getKey(), ((AppEntry2)entry.getValue()).title);
            }
            activeTitle = null;
            if (activePackage != null) {
                // Show the app's title when known and not blank, otherwise its package name
                String title = (String)titles.get(activePackage);
                activeTitle = title != null && !iz2.j0(title) ? title : activePackage;
            }
        } while (!flow.i(current, TabUiState.copy(uiState, false, false, null, null, null, null, null, running, completed, total, activePackage, activeTitle, null, null, null, null, 61567)));
    }

    public final void applyUpdateIfNeeded(Context context, UpdateToken token) {
        // A null token does nothing. Otherwise the queue continues with the application context.
        if (token == null) {
            return;
        }
        context = context.getApplicationContext();
        this.processQueue(context);
    }

    public final void processQueue(Context context) {
        UpdateAllQueue queue = this.state;
        long l = queue.nextToken;
        List pending = queue.pendingPackages;
        if (queue.activePackage == null && !pending.isEmpty()) {
            // Move the first pending package into the active slot
            queue = UpdateAllQueue.copy(queue, qx.o0(pending, 1), (String)qx.r0(pending), l, UpdatePhase.Downloading, l + 1L, 0, 193);
        }
        this.state = queue;
        this.publishState();
        String activePackage = this.state.activePackage;
        // The queue is empty, so the cached update map is dropped.
        if (activePackage == null) {
            this.updates = dk0.f;
            return;
        }
        AppEntry2 entry = (AppEntry2)this.updates.get(activePackage);
        UpdateAllQueue updateAllQueue = this.state;
        Long activeToken = updateAllQueue.activeToken;
        long runId = updateAllQueue.runId;
        // With no update data for this package, it is marked complete and the next one starts.
        // Recursion depth grows with each consecutive missing entry.
        if (entry == null) {
            this.state = updateAllQueue.advanceCompleted(runId, activeToken, activePackage);
            this.processQueue(context);
            return;
        }
        this.launchUpdate(context, entry, new UpdateToken(runId, activeToken, activePackage));
    }

    public final void reset() {
        this.state = new UpdateAllQueue(0L, null, 0, 255);
        this.updates = dk0.f;
        this.publishState();
    }

    public final void launchUpdate(Context context, AppEntry2 entry, UpdateToken token) {
        String updatePackage = entry.updatePackageName;
        String packageName = entry.packageName;
        // Only same-package updates run here. A different target package is logged and skipped,
        // and the queue advances.
        if (!d91.l(updatePackage, packageName)) {
            Log.w("GreenLineUpdates", "Cross-package update must be confirmed in details: " + packageName + " -> " + updatePackage);
            if (this.tryAdvance(token, UpdatePhase.Downloading)) {
                this.applyUpdateIfNeeded(context, token);
            }
            return;
        }
        r80.M(lj3.a(this), null, null, new UpdateCoroutine(this, token, entry, context, null, (byte) 15), 3);
    }

    public final void installPackage(Context context, AppEntry2 appEntry2, StoreBundle bundle, UpdateToken token) {
        String packageName = appEntry2.updatePackageName;
        Log.i("GreenLineUpdates", "Starting install for " + packageName + ": " + bundle.files.size() + " file(s)");
        xw viewModelScope = lj3.a(this);
        InstallStartHandler startHandler = new InstallStartHandler(this, token, packageName, context, bundle, (byte) 8);
        InstallCallback firstCallback = new InstallCallback(this, token, packageName, context, (byte) 0);
        InstallCallback secondCallback = new InstallCallback(this, token, packageName, context, (byte) 1);
        // Both callbacks and the start handler carry the same token, so their outcomes are matched
        // against the current queue entry.
        ApkInstaller.launchInstall$default(this.installer, packageName, bundle, startHandler, firstCallback, secondCallback, viewModelScope, null, 192);
    }

    public final void handleError(Context context, String packageName, Throwable error) {
        Log.e("GreenLineUpdates", "Update failed for " + packageName, error);
        // These failures carry a message meant for the user
        boolean userFacing = error instanceof DownloadException || error instanceof InstallException || error instanceof InstallerNotFoundException || error instanceof UpdateCheckException;
        if (userFacing) {
            String message = error.getMessage();
            if (message == null) {
                message = context.getString(R.string.loading_error);
            }
            // Uses the long toast duration (1) for user-facing messages. The others use the short
            // one (0).
            Toast.makeText(context, message, 1).show();
        } else {
            String message = error.getMessage();
            // The memory toast is shown only when iz2.a0 matches the message against "Failed to
            // allocate". A null message falls through to the generic error.
            if (message != null && iz2.a0(message, "Failed to allocate", false)) {
                Toast.makeText(context, R.string.insufficient_memory, 0).show();
            } else {
                Toast.makeText(context, R.string.loading_error, 0).show();
            }
        }
        fy2 flow;
        Object current;
        TabUiState uiState;
        // Uses the same retry loop as publishState to update the in-progress set and the progress
        // map for the failed package.
        do {
            flow = this.stateFlow;
            current = flow.getValue();
            uiState = (TabUiState)current;
        } while (!flow.i(current, TabUiState.copy(uiState, false, false, null, null, null, bn1.z(uiState.updatingPackages, packageName), pm1.L(packageName, uiState.updateProgress), false, 0, 0, null, null, null, null, null, null, 65439)));
    }
}
