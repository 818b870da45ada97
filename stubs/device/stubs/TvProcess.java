/*
 * install must run before any activity starts, since the counter sees only starts after
 * registration; each change replaces the shadow's process list with this app's single entry.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the TV's account of the app's process (ActivityManager.getMyMemoryState, which
 * Robolectric reports as foreground whatever is on screen): foreground while one of the app's
 * activities is started, cached otherwise, as Android ranks a process with nothing on screen.
 */
public final class TvProcess {
    private TvProcess() {}

    private static int started;

    public static void install() {
        started = 0;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                if (started++ == 0) importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            }
            @Override public void onActivityStopped(Activity activity) {
                if (--started == 0) importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void importance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }
}
