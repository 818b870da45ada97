package unnamed;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The constructor used picks the behavior: state 0 installs from a StoreBundle, and state 1
 * handles a failure Throwable.
 */
public final class UpdateCallback implements Function1<Object, Unit> {
    public final byte state;
    public final UpdateToken download;
    public final UpdateManager repository;

    public final AppEntry2 callbacks;
    public final Context context;

    public UpdateCallback(UpdateToken updateTask, UpdateManager updateManager, Context context, AppEntry2 appEntry2) {
        this.state = 0;
        this.download = updateTask;
        this.repository = updateManager;
        this.context = context;
        this.callbacks = appEntry2;
    }

    @Override
    public final Unit invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        AppEntry2 pendingAppUpdate = this.callbacks;
        UpdateToken download = this.download;
        UpdateManager repository = this.repository;
        switch (state) {
            case 0:
                StoreBundle store = (StoreBundle) obj;
                if (download != null) {
                    UpdateAllQueue updateState = repository.state;
                    long j = download.runId;
                    Long l = download.token;
                    String packageName = download.packageName;
                    packageName.getClass();
                    // Moves the state to Installing only if it is still Downloading for this
                    // runId, token and package.
                    UpdateAllQueue copy = updateState.matchesToken(j, l, packageName, UpdatePhase.Downloading)
                            ? UpdateAllQueue.copy(updateState, null, null, null, UpdatePhase.Installing, 0L, 0, 239)
                            : updateState;
                    // If the state did not match, nothing changes and the install is skipped
                    // entirely.
                    if (copy.equals(repository.state)) {
                        return unit;
                    }
                    repository.state = copy;
                    repository.publishState();
                }
                // With a null download, the install runs without touching the state.
                repository.installPackage(context, pendingAppUpdate, store, download);
                return unit;
            default:
                Throwable th = (Throwable) obj;
                String name = pendingAppUpdate.packageName;
                // A failure is handled only if tryAdvance succeeds for Downloading; otherwise it
                // is dropped.
                if (!repository.tryAdvance(download, UpdatePhase.Downloading)) {
                    return unit;
                }
                // The pending entry is removed before error handling and the follow-up update
                // check.
                repository.pendingUpdates.remove(name);
                repository.handleError(context, name, th);
                repository.applyUpdateIfNeeded(context, download);
                return unit;
        }
    }

    public UpdateCallback(UpdateManager updateManager, UpdateToken updateTask, AppEntry2 appEntry2, Context context) {
        this.state = 1;
        this.repository = updateManager;
        this.download = updateTask;
        this.callbacks = appEntry2;
        this.context = context;
    }
}
