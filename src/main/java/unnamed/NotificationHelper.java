/*
 * Creates the notification channel that posts go to, and keeps the compat manager used to post and
 * cancel them. The constructor creates the channel on every run; creating a channel id that
 * already exists only updates its name, so no second channel appears.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.greenline.store.R;

/** The app's notifications: the updates channel, made on first use, and the manager that posts and cancels. */
public final class NotificationHelper {
    /**
     * Posts must name this id to land in the channel the constructor creates.
     */
    public static final String CHANNEL_ID = "updates";

    public final NotificationManagerCompat manager;

    public NotificationHelper(Context context) {
        this.manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.updates_title)).build());
    }
}
