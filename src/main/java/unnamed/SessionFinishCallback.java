package unnamed;

import android.content.pm.PackageInstaller;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/**
 * Listens to every session on this installer but acts on only one id, then unregisters itself once
 * that session finishes.
 */
public final class SessionFinishCallback extends PackageInstaller.SessionCallback {
    public final int sessionId;
    public final ApkInstaller installerHolder;
    public final Job sessionJob;
    public final Function1 finishCallback;

    public SessionFinishCallback(int i, ApkInstaller apkInstaller, Job deferredCall, Function1 callback) {
        this.sessionId = i;
        this.installerHolder = apkInstaller;
        this.sessionJob = deferredCall;
        this.finishCallback = callback;
    }

    @Override
    public void onFinished(int i, boolean z) {
        PackageInstaller packageInstaller = installerHolder.packageInstaller;
        int i2 = this.sessionId;
        // Finish events for other sessions are ignored, and the callback stays registered for
        // them.
        if (i == i2) {
            SessionRegistry.pendingSessions.remove(Integer.valueOf(i2));
            // Sessions marked as ignored are unregistered without reporting a result
            if (!SessionRegistry.abandonedSessions.remove(this.sessionId)) {
                try {
                    Job deferredCall = this.sessionJob;
                    // A cancelled job gets no result, but the finally block still unregisters the
                    // callback.
                    if (deferredCall == null || !deferredCall.isCancelled()) {
                        this.finishCallback.invoke(Boolean.valueOf(z));
                    }
                    return;
                } finally {
                    packageInstaller.unregisterSessionCallback(this);
                }
            }
            packageInstaller.unregisterSessionCallback(this);
        }
    }

    @Override
    public void onActiveChanged(int i, boolean z) {
    }

    @Override
    public void onBadgingChanged(int i) {
    }

    @Override
    public void onCreated(int i) {
    }

    @Override
    public void onProgressChanged(int i, float f) {
    }
}
