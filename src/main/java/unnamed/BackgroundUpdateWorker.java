package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The background update check that {@link BackgroundUpdates} schedules. It records when it ran
 * ("last_background_update_check"); the check of the installed apps comes with the updates screen.
 */
public final class BackgroundUpdateWorker extends Worker {
    public BackgroundUpdateWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        getApplicationContext().getSharedPreferences("settings", 0).edit()
                .putLong("last_background_update_check", System.currentTimeMillis()).apply();
        return Result.success();
    }
}
