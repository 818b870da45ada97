package unnamed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/** Schedules the background check for app updates ("background_updates" in the settings). */
public final class BackgroundUpdates {
    public static final BackgroundUpdates scheduler = new BackgroundUpdates();

    private static final Constraints NETWORK =
            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

    private BackgroundUpdates() {}

    /** The daily check; one already scheduled is kept. */
    public static void schedulePeriodic(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BackgroundUpdateWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(NETWORK).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "greenline_store_update_check_v2", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** One check as soon as the network allows. */
    public static void scheduleInitialCheck(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackgroundUpdateWorker.class)
                .setConstraints(NETWORK).build();
        WorkManager.getInstance(context).enqueueUniqueWork(
                "greenline_store_update_check_now", ExistingWorkPolicy.KEEP, request);
    }

    /** The settings switch's name for the one-off check (SwitchLambda calls it as UpdateWork.scheduleNow). */
    public static void scheduleNow(Context context) {
        scheduleInitialCheck(context);
    }
}
