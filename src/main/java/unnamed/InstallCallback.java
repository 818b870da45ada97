package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.greenline.store.R;

/**
 * One class serves two outcomes, chosen by variant. 0 takes an install Exception; any other value
 * takes an InstallLauncher.
 */
public final class InstallCallback implements OneArgFunction {
    public final byte variant;
    public final UpdateManager viewModel;
    public final UpdateEntry appInfo;
    public final String packageName;
    public final Context context;

    public InstallCallback(UpdateManager updateManager, UpdateEntry entry, String packageName, Context context, byte variant) {
        this.variant = variant;
        this.viewModel = updateManager;
        this.appInfo = entry;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        UpdateStatus installing = UpdateStatus.Installing;
        UnitResult unit = UnitResult.INSTANCE;
        UpdateEntry entry = this.appInfo;
        UpdateManager updateManager = this.viewModel;
        Context context = this.context;
        String str = this.packageName;
        switch (this.variant) {
            case 0:
                Exception error = (Exception) obj;
                // Acts only while the entry still has Installing status. A result arriving after
                // that changes nothing.
                if (updateManager.hasStatus(entry, installing)) {
                    updateManager.pendingInstalls.remove(str);
                    updateManager.reportInstallError(context, str, error);
                    // An aborted install stops the whole update-all run, and only when an entry is
                    // present. Every other error goes to onInstallFailed.
                    if (error instanceof InstallAbortedException) {
                        if (entry != null) {
                            updateManager.stopUpdateAll();
                        }
                    } else {
                        updateManager.onInstallFailed(context, entry);
                    }
                }
                return unit;
            default:
                InstallLauncher launcher = (InstallLauncher) obj;
                if (updateManager.hasStatus(entry, installing)) {
                    updateManager.pendingInstalls.remove(str);
                    updateManager.installLaunchers.put(str, launcher);
                    // Compare-and-set loop: re-reads the state and retries until no concurrent
                    // write intervened. The package moves from activePackages to queuedPackages.
                    do {
                        StateFlowHolder stateFlow = updateManager.uiState;
                        Object current = stateFlow.getValue();
                        UpdatesUiState state = (UpdatesUiState) current;
                        if (stateFlow.compareAndSet(current, UpdatesUiState.copy(state, false, false, null, null, null, CompositionUtils.minus(state.activePackages, str), CollectionOps.withElement(str, state.queuedPackages), false, 0, 0, null, null, null, null, null, null, 65439))) {
                            break;
                        }
                    } while (true);
                    // With an entry, update-all is stopped and the user is told the system
                    // installer took over.
                    if (entry != null) {
                        updateManager.stopUpdateAll();
                        Toast.makeText(context, R.string.update_all_stopped_system_installer, 1).show();
                    }
                }
                return unit;
        }
    }
}
