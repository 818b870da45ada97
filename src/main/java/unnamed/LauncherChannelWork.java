/*
 * Enqueues RecommendationChannelWorker under three unique work names, so the daily, local and
 * immediate runs never cancel each other. start schedules the daily run and then republishes
 * locally. The periodic and immediate runs wait for a connected network. The local run has no
 * constraint and is marked by its "local_only" input.
 */
package unnamed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import dev.prinevan.openstore.launcher.RecommendationChannelWorker;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the launcher's recommendation channel (RecommendationChannelWorker): a daily refresh
 * from the network, and local runs that republish the cached recommendations.
 */
public final class LauncherChannelWork {
    /** Held by whoever schedules from a broadcast, so two broadcasts don't both pass a check. */
    public static final Object lock = new Object();

    private LauncherChannelWork() {}

    /** At start: the daily refresh, and the channel republished for the packages installed now. */
    public static void start(Context context) {
        // Scheduling comes first. Because of KEEP, calling start on every launch keeps the
        // existing daily period rather than restarting it.
        schedule(context);
        refresh(context);
    }

    /** The daily refresh; one already scheduled is kept. */
    public static void schedule(Context context) {
        Constraints network = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // The period is one day. KEEP ignores this request when the daily work already exists.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(RecommendationChannelWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(network).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "greenline_launcher_channel_daily", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** Republishes the cached recommendations at once (installed packages changed). */
    public static void refresh(Context context) {
        // local_only=true is the only input that sets this run apart from the network runs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecommendationChannelWorker.class)
                .setInputData(new Data.Builder().putBoolean("local_only", true).build()).build();
        // REPLACE cancels any pending or running local run. Several package changes in a row
        // therefore leave only the latest run.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "greenline_launcher_channel_local", ExistingWorkPolicy.REPLACE, request);
    }

    /** The featured catalog changed: the channel is rebuilt from it at once. */
    public static void update(Context context) {
        Constraints network = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Needs a connection, like the daily run, but runs once.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecommendationChannelWorker.class)
                .setConstraints(network).build();
        // KEEP drops further update calls while one is still pending or running, so a burst of
        // catalog changes leads to a single rebuild.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "greenline_launcher_channel_now", ExistingWorkPolicy.KEEP, request);
    }
}
