/*
 * Runs process-wide setup only when onCreate is on the main thread, and otherwise calls
 * Check.fail. It fills the shared tracker and context only if they are still null, and registers a
 * receiver for package add, remove and replace broadcasts. A stored preference then decides
 * whether background update checks are scheduled or their named work is cancelled. Launcher
 * channel work is started in either case.
 */
package dev.prinevan.openstore;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import dev.prinevan.openstore.launcher.RecommendationChannelReceiver;

import unnamed.AppSingletons;
import unnamed.AppTracker;
import unnamed.AppContext;
import unnamed.BackgroundUpdates;
import unnamed.Check;
import unnamed.LauncherChannelWork;

/**
 * Application entry — process-wide initialisation, run on the main thread.
 */
public final class OpenStoreApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Null checks keep any instance that is already set, so a repeated onCreate does not
            // replace it.
            if (AppSingletons.tracker == null) {
                AppSingletons.tracker = new AppTracker(this);
            }
            if (AppContext.context == null) {
                AppContext.context = getApplicationContext();
            }

            // Динамическая регистрация ресивера рекомендаций
            RecommendationChannelReceiver recommendationReceiver = new RecommendationChannelReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, and a filter without this data scheme
            // would not match them.
            intentFilter.addDataScheme("package");

            // The package broadcasts come from the system, which reaches an unexported receiver.
            ContextCompat.registerReceiver(this, recommendationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            SharedPreferences prefs = this.getSharedPreferences("settings", MODE_PRIVATE);

            // ПРОВЕРКА ФОНОВЫХ ОБНОВЛЕНИЙ
            if (prefs.getBoolean("background_updates", true)) {
                BackgroundUpdates.schedulePeriodic(this);
                // The one-off initial check runs only while no last-check time has been stored.
                if (!prefs.contains("last_background_update_check")) {
                    BackgroundUpdates.scheduleInitialCheck(this);
                }
            } else {
                // Each of the three unique work names is cancelled, so no update check already
                // scheduled under any of them keeps running.
                WorkManager wm = WorkManager.getInstance(this);
                wm.cancelUniqueWork("greenline_store_update_check");
                wm.cancelUniqueWork("greenline_store_update_check_v2");
                wm.cancelUniqueWork("greenline_store_update_check_now");
            }

            LauncherChannelWork.start(this);

        } else {
            Check.fail("Check failed.");
        }
    }
}
