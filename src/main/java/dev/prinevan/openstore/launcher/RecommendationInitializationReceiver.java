/*
 * Turns the TV program-initialization broadcast into a single network-constrained run of
 * RecommendationChannelWorker. The run is gated by leanback support, the channel setting and a
 * timestamp kept in the settings preferences, and the whole check, enqueue and record sequence
 * runs under LauncherChannelWork.lock.
 */
package dev.prinevan.openstore.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import unnamed.LauncherChannelWork;

/**
 * Обрабатывает android.media.tv.action.INITIALIZE_PROGRAMS и ставит в очередь
 * разовое обновление канала рекомендаций (не чаще раза в 30 секунд).
 */
public final class RecommendationInitializationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.media.tv.action.INITIALIZE_PROGRAMS".equals(
                intent != null ? intent.getAction() : null)) return;

        // Because the shared lock is held, two of these broadcasts handled at once cannot both
        // pass the throttle check before either stores its timestamp.
        synchronized (LauncherChannelWork.lock) {
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

            long nowMs = System.currentTimeMillis();
            // Null means no request has been recorded yet, and that never throttles.
            Long last = prefs.contains("launcher_initialization_last_request")
                    ? prefs.getLong("launcher_initialization_last_request", 0L) : null;

            boolean hasLeanback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            boolean channelsEnabled =
                    prefs.getBoolean("launcher_recommendations_channel", true);

            if (!hasLeanback || !channelsEnabled) return;
            // With last at 10,000 ms, a broadcast at 25,000 ms is skipped (15,000 < 30,000) and
            // one at 45,000 ms goes ahead; a clock reading earlier than last also goes ahead.
            if (last != null && nowMs >= last && nowMs - last < 30_000L) return;

            WorkManager wm = WorkManager.getInstance(context);
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecommendationChannelWorker.class)
                    .setConstraints(constraints).build();
            // KEEP leaves any queued or running job of this name in place and drops the new
            // request, but the timestamp below is still written.
            wm.enqueueUniqueWork("greenline_launcher_channel_now", ExistingWorkPolicy.KEEP, request);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("launcher_initialization_last_request", nowMs);
            editor.apply();
        }
    }
}
