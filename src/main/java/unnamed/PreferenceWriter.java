/*
 * Handles one settings switch change. It stores the new value under the item's key, updates the
 * Compose state that draws the switch, and for two keys also mirrors the value into the settings
 * file and starts or stops their background work. Enabling hands off to the schedulers; disabling
 * cancels their unique work by name, and for the launcher channel also deletes the published TV
 * channel and forgets its stored keys. As a Kotlin Function1, it is called with a Boolean and
 * returns Unit.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.os.Build;

import androidx.compose.runtime.MutableState;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import dev.prinevan.openstore.data.catalog.FeaturedCatalog;
import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The settings screen's switch writer (SwitchLambda's kind 14, moved out of it), writing to the
 * "settings" preferences.
 */
public final class PreferenceWriter implements Function1<Object, Object> {
    public final byte kind;
    /**
     * The file the item's own value goes to; for the two mirrored keys the value is also copied
     * into settings.
     */
    public final SharedPreferences preferences;
    /**
     * Its key decides which branches of invoke run.
     */
    public final SettingsEntry setting;
    public final Context context;
    /**
     * Set to the new value so the switch redraws without rereading preferences.
     */
    public final MutableState state;

    public PreferenceWriter(SharedPreferences preferences, SettingsEntry setting, Context context, MutableState state, byte kind) {
        this.kind = kind;
        this.preferences = preferences;
        this.setting = setting;
        this.context = context;
        this.state = state;
    }

    // Settings toggle. The argument is the new checked value, saved under the item's key
    // before any side effects run.
    @Override
    public final Object invoke(Object value) {
        // The argument must be a Boolean; the checked value is the only input invoke uses.
        Boolean checked = (Boolean) value;
        boolean enabled = checked;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(setting.key, enabled);
        // apply updates the in-memory preferences at once and writes to disk later, so readers in
        // this process see the value immediately.
        editor.apply();
        state.setValue(checked);
        // Background updates are mirrored into the "settings" file and drive scheduled
        // work. Enabling schedules a periodic check plus one immediate run; disabling
        // cancels all three named jobs and the posted notification.
        if (Objects.equals(setting.key, "background_updates")) {
            // The mirror is written before any work is scheduled or cancelled, so it is already in
            // memory when that starts.
            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putBoolean("background_updates", enabled);
            settingsEditor.apply();
            if (enabled) {
                BackgroundUpdates.schedulePeriodic(context);
                BackgroundUpdates.scheduleInitialCheck(context);
            } else {
                WorkManager queue = WorkManager.getInstance(context);
                // Unique work is cancelled by name, and a name with nothing queued is a no-op, so
                // all three are cancelled whether or not each was scheduled.
                queue.cancelUniqueWork("greenline_store_update_check");
                queue.cancelUniqueWork("greenline_store_update_check_v2");
                queue.cancelUniqueWork("greenline_store_update_check_now");
                // A null tag with this id cancels the notification that was posted under this id
                // without a tag.
                NotificationManagerCompat.from(context).cancel(null, 4201);
            }
        }
        // The launcher channel is mirrored the same way. Disabling also removes the
        // published TV channel.
        if (Objects.equals(setting.key, "launcher_recommendations_channel")) {
            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putBoolean("launcher_recommendations_channel", enabled);
            settingsEditor.apply();
            if (enabled) {
                LauncherChannelWork.schedule(context);
                LauncherChannelWork.update(context);
            } else {
                WorkManager queue = WorkManager.getInstance(context);
                queue.cancelUniqueWork("greenline_launcher_channel_daily");
                queue.cancelUniqueWork("greenline_launcher_channel_now");
                queue.cancelUniqueWork("greenline_launcher_channel_local");
                FeaturedCatalog.INSTANCE.load(context);
                // The resolver and the channel preferences are fetched before locking, so the
                // synchronized block holds only the delete and the key removal.
                ContentResolver contentResolver = context.getContentResolver();
                SharedPreferences channelPreferences = context.getSharedPreferences("launcher_channel", Context.MODE_PRIVATE);
                // Holding the publication gate keeps this cleanup from interleaving with
                // other code synchronized on the same object.
                synchronized (FeaturedPublicationGateKt.getFeaturedPublicationGate()) {
                    // Before Android 8 the stored channel keys are left as they are.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        long channelId = channelPreferences.getLong("channel_id", -1L);
                        // -1 is the default when no channel id was stored, so only
                        // positive ids are deleted.
                        if (channelId > 0L) {
                            try {
                                // buildChannelUri turns the stored id into that channel's content
                                // URI in the TV provider, and the delete targets that one row.
                                contentResolver.delete(TvContract.buildChannelUri(channelId), null, null);
                            } catch (Throwable ignored) {
                                // the channel may already be gone
                            }
                        }
                        // The keys are cleared even when the delete threw.
                        SharedPreferences.Editor channelEditor = channelPreferences.edit();
                        // The id and the published signature are removed in one edit, so neither
                        // is left behind without the other.
                        channelEditor.remove("channel_id");
                        channelEditor.remove("published_signature_v4");
                        channelEditor.apply();
                    }
                }
            }
        }
        // Function1 must return a value; Unit stands for none.
        return Unit.INSTANCE;
    }
}
