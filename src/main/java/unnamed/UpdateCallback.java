/*
 * Acts on one app's update in one of two ways. Variant 0 moves updateManager.state from
 * Downloading to Installing when the token matches, publishes the change and installs the bundle.
 * Variant 1 handles a download failure: it gives up if tryAdvance returns false, otherwise it
 * drops the package from pendingUpdates, reports the error and calls applyUpdateIfNeeded.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The constructor used picks the behavior: variant 0 installs from a StoreBundle, and variant 1
 * handles a failure Throwable.
 */
public final class UpdateCallback implements Function1<Object, Unit> {
    public final byte variant;
    public final UpdateToken token;
    public final UpdateManager updateManager;

    public final AppEntry2 entry;
    public final Context context;

    public UpdateCallback(UpdateToken token, UpdateManager updateManager, Context context, AppEntry2 entry) {
        this.variant = 0;
        this.token = token;
        this.updateManager = updateManager;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (variant) {
            case 0:
                StoreBundle store = (StoreBundle) obj;
                if (token != null) {
                    UpdateAllQueue updateState = updateManager.state;
                    String packageName = token.packageName;
                    // A null package name throws NullPointerException before state is touched.
                    Objects.requireNonNull(packageName);
                    UpdateAllQueue copy = updateState.matchesToken(token.runId, token.token, packageName, UpdatePhase.Downloading)
                            ? UpdateAllQueue.copy(updateState, null, null, null, UpdatePhase.Installing, 0L, 0, 239)
                            : updateState;
                    // When the token does not match a Downloading state, copy is the current state
                    // itself. The method then returns here, so no install starts. Example: a
                    // matching Downloading state yields an Installing copy, which is stored,
                    // published and followed by installPackage.
                    if (copy.equals(updateManager.state)) {
                        return Unit.INSTANCE;
                    }
                    updateManager.state = copy;
                    updateManager.publishState();
                }
                // With a null token, the install runs without touching the state.
                updateManager.installPackage(context, entry, store, token);
                return Unit.INSTANCE;
            default:
                Throwable error = (Throwable) obj;
                String name = entry.packageName;
                // When tryAdvance returns false, none of the cleanup below runs.
                if (!updateManager.tryAdvance(token, UpdatePhase.Downloading)) {
                    return Unit.INSTANCE;
                }
                updateManager.pendingUpdates.remove(name);
                updateManager.handleError(context, name, error);
                updateManager.applyUpdateIfNeeded(context, token);
                return Unit.INSTANCE;
        }
    }

    /**
     * The constructors differ only in argument order: manager first selects variant 1, token first
     * selects variant 0.
     */
    public UpdateCallback(UpdateManager updateManager, UpdateToken token, AppEntry2 entry, Context context) {
        this.variant = 1;
        this.updateManager = updateManager;
        this.token = token;
        this.entry = entry;
        this.context = context;
    }
}
