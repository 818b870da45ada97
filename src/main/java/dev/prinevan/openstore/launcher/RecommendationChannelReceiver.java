/*
 * Keeps the launcher recommendation channel current. Boot and updates of this app schedule the
 * channel work, while adding, replacing or removing any package first tells the featured
 * publication gate and then refreshes the channel. Intents with no action, or with any other
 * action, do nothing.
 */
package dev.prinevan.openstore.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;

import unnamed.LauncherChannelWork;

public final class RecommendationChannelReceiver extends BroadcastReceiver {

    /** Обновляет канал рекомендаций лаунчера при загрузке и изменении пакетов. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent gives a null action and returns here.
        if (action == null) return;
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                LauncherChannelWork.schedule(context);
                return;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                LauncherChannelWork.schedule(context);
                return;
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_REMOVED:
                FeaturedPublicationGateKt.getFeaturedPublicationGate()
                        .packagesChanged();
                LauncherChannelWork.refresh(context);
                return;
        }
    }
}
