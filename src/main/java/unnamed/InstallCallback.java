/*
 * Runs when a package install finishes, receiving either the failure or the installer's result.
 * Both paths act only when updateManager allows the token in the Installing phase, and both first
 * drop the package from pendingUpdates. An error is reported through handleError and then either
 * resets the run or advances it. A result is recorded in failedUpdates and removed from the
 * download state; when a token exists, the run is reset and a toast is shown.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.greenline.store.R;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * One class serves two outcomes, chosen by variant. 0 takes an install Exception; any other value
 * takes an InstallResult.
 */
public final class InstallCallback implements Function1<Object, Unit> {
    public final byte variant;
    public final UpdateManager updateManager;
    /**
     * May be null. The reset on abort and the reset-with-toast after a result happen only when it
     * is set.
     */
    public final UpdateToken token;
    public final String packageName;
    public final Context context;

    public InstallCallback(UpdateManager updateManager, UpdateToken token, String packageName, Context context, byte variant) {
        this.variant = variant;
        this.updateManager = updateManager;
        this.token = token;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public final Unit invoke(Object obj) {
        // The same phase is checked by isAllowed and tryAdvance on both paths.
        UpdatePhase installing = UpdatePhase.Installing;
        UpdateToken entry = this.token;
        String packageName = this.packageName;
        switch (this.variant) {
            case 0:
                Exception error = (Exception) obj;
                // Nothing happens unless the manager allows this token in the Installing phase.
                if (updateManager.isAllowed(entry, installing)) {
                    updateManager.pendingUpdates.remove(packageName);
                    updateManager.handleError(context, packageName, error);
                    // An aborted install stops the whole update-all run, and only when an entry is
                    // present. Every other error lets update-all go on.
                    if (error instanceof InstallAbortedException) {
                        if (entry != null) {
                            updateManager.reset();
                        }
                    } else if (updateManager.tryAdvance(entry, installing)) {
                        updateManager.applyUpdateIfNeeded(context, entry);
                    }
                }
                return Unit.INSTANCE;
            default:
                InstallResult result = (InstallResult) obj;
                if (updateManager.isAllowed(entry, installing)) {
                    updateManager.pendingUpdates.remove(packageName);
                    updateManager.failedUpdates.put(packageName, result);
                    // Compare-and-set loop: re-reads the state and retries until no concurrent
                    // write intervened. The package leaves the downloads and their progress.
                    do {
                        MutableStateFlow stateFlow = updateManager.stateFlow;
                        Object current = stateFlow.getValue();
                        TabUiState state = (TabUiState) current;
                        if (stateFlow.compareAndSet(current, TabUiState.copy(state, false, false, null, null, null, SetsKt.minus(state.downloading, packageName), MapsKt.minus(state.progress, packageName), false, 0, 0, null, null, 65439))) {
                            break;
                        }
                    } while (true);
                    // With no token, the state change above is the only effect besides the map
                    // updates.
                    if (entry != null) {
                        updateManager.reset();
                        Toast.makeText(context, R.string.update_all_stopped_system_installer, Toast.LENGTH_LONG).show();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
