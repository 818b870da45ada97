/*
 * Reacts to PackageInstaller status broadcasts for installs and uninstalls. Background installs
 * are only logged, and their session is abandoned if it asks for user action. Otherwise a pending
 * user action either opens the system confirmation screen or, when that screen is judged unusable
 * on Android 14 and later, abandons the session and runs a rollback callback kept in
 * SessionRegistry. Success and failure become toasts, and uninstall outcomes are also emitted to
 * the uninstall event flow. Sessions the fallback cancels get one later failure status swallowed.
 */
package dev.prinevan.openstore.internal.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.os.BundleCompat;

import com.greenline.store.R;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import unnamed.AppContext;
import unnamed.PendingSession;
import unnamed.SessionRegistry;
import unnamed.UninstallResult;

public final class PackageInstallerStatusReceiver extends BroadcastReceiver {

    /** Консюмер результатов установки — уведомляет пользователя. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no status extra is treated as a pending user action.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_PENDING_USER_ACTION);
        boolean uninstall = intent.getBooleanExtra("action_uninstall", false);
        String uninstallPackage = intent.getStringExtra("uninstall_package_name");
        // A missing package name becomes an empty string, so each UninstallResult emitted below
        // gets a non-null name.
        if (uninstallPackage == null) uninstallPackage = "";

        if (intent.getBooleanExtra("greenline_background_install", false)) {
            // Background installs show no confirmation screen, so a session waiting for the user
            // is abandoned; abandon errors, including those for a missing id of -1, are ignored.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                try { context.getPackageManager().getPackageInstaller().abandonSession(sessionId); }
                catch (Throwable ignored) { }
            }
            String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            Log.i("GreenLineSelfUpdate", "Итог фоновой установки: " + status + " " +
                    (message != null ? message : ""));
            return;
        }

        int messageRes = R.string.failed_install;
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                // Android 14+: если системный установщик нацелен на более старый SDK,
                // сеанс отменяется и используется запасной путь
                boolean useSessionWindow = uninstall || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
                if (!useSessionWindow) {
                    try {
                        useSessionWindow = context.getPackageManager()
                                .getApplicationInfo("com.android.packageinstaller", 0).targetSdkVersion
                                >= Build.VERSION.SDK_INT;
                    } catch (PackageManager.NameNotFoundException e) {
                        useSessionWindow = true;
                    }
                }
                if (!useSessionWindow) {
                    ConcurrentHashMap<Integer, PendingSession> pendingSessions = SessionRegistry.pendingSessions;
                    PendingSession live = pendingSessions.get(sessionId);
                    Function0 fallback = null;
                    if (live != null) {
                        // Swapping in an empty PendingSession drops the rollback, so the rollback
                        // runs at most once for this session.
                        pendingSessions.put(sessionId, new PendingSession(null));
                        Function0 rollback = live.rollback;
                        if (rollback != null) {
                            // Putting the id in cancelledSessions lets the default branch skip the
                            // failure toast for this session.
                            SessionRegistry.cancelledSessions.add(sessionId);
                            SessionRegistry.abandonedSessions.add(sessionId);
                            fallback = rollback;
                        }
                    }
                    try { context.getPackageManager().getPackageInstaller().abandonSession(sessionId); }
                    catch (Throwable ignored) { }
                    Log.w("app manager", "Окно сеанса " + sessionId
                            + " не работает, запасной путь: " + (fallback != null));
                    if (fallback != null) {
                        fallback.invoke();
                        return;
                    }
                    // With no rollback available, the user sees only the generic failure toast.
                    Toast.makeText(context, R.string.failed_install, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle extras = intent.getExtras();
                Intent confirmIntent =
                        BundleCompat.getParcelable(extras, Intent.EXTRA_INTENT, Intent.class);
                if (confirmIntent != null) {
                    // NEW_TASK is required to start an activity from a receiver's non-activity
                    // context.
                    confirmIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmIntent);
                }
                break;
            }
            case PackageInstaller.STATUS_SUCCESS:
                messageRes = uninstall ? R.string.app_uninstalled : R.string.app_installed;
                Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
                if (uninstall) {
                    AppContext.uninstallState.getValue().events
                            .tryEmit(new UninstallResult(uninstallPackage, true));
                }
                break;
            default:
                String errorMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                if (!uninstall) {
                    int cancelledId =
                            intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                    // remove returns true only the first time, so each session the fallback
                    // cancelled suppresses a single failure report.
                    if (SessionRegistry.cancelledSessions.remove(cancelledId)) {
                        return;
                    }
                }
                if (errorMessage != null &&
                        StringsKt.contains(errorMessage, "INSUFFICIENT_STORAGE", true)) {
                    messageRes = R.string.insufficient_memory;
                    Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
                } else {
                    messageRes = uninstall ? R.string.failed_uninstall : R.string.failed_install;
                    Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
                }
                if (uninstall) {
                    AppContext.uninstallState.getValue().events
                            .tryEmit(new UninstallResult(uninstallPackage, false));
                }
                Log.e("app manager", errorMessage != null ? errorMessage :
                        "no error message");
                break;
        }
    }
}
