/*
 * Watches PackageInstaller sessions and reacts only when one given session finishes. The finish
 * handler first removes the id from SessionRegistry.pendingSessions. It then reports success
 * through finishCallback unless the session is in abandonedSessions or its job is cancelled, and
 * unregisters itself. The other session events are ignored.
 */
package unnamed;

import android.content.pm.PackageInstaller;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

public final class SessionFinishCallback extends PackageInstaller.SessionCallback {
    public final int sessionId;
    public final ApkInstaller installer;
    public final Job sessionJob;
    public final Function1 finishCallback;

    public SessionFinishCallback(int sessionId, ApkInstaller installer, Job sessionJob, Function1 callback) {
        this.sessionId = sessionId;
        this.installer = installer;
        this.sessionJob = sessionJob;
        this.finishCallback = callback;
    }

    @Override
    public void onFinished(int finishedId, boolean success) {
        PackageInstaller packageInstaller = installer.packageInstaller;
        // Finish events for other sessions change nothing and the callback stays registered.
        if (finishedId == this.sessionId) {
            SessionRegistry.pendingSessions.remove(Integer.valueOf(this.sessionId));
            // Sessions marked as ignored are unregistered without reporting a result
            if (!SessionRegistry.abandonedSessions.remove(this.sessionId)) {
                try {
                    // A null job counts as not cancelled, so the result is still reported.
                    if (this.sessionJob == null || !this.sessionJob.isCancelled()) {
                        this.finishCallback.invoke(Boolean.valueOf(success));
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
    public void onActiveChanged(int sessionId, boolean active) {
    }

    @Override
    public void onBadgingChanged(int sessionId) {
    }

    @Override
    public void onCreated(int sessionId) {
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
    }
}
