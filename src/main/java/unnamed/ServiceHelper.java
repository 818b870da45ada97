package unnamed;

import android.content.Context;

/**
 * Schedules the launcher's recommendation channel (RecommendationChannelWorker). The worker comes
 * into the build with the catalog and the store sources; until then nothing is scheduled.
 */
public final class ServiceHelper {
    /** Held by whoever schedules from a broadcast, so two broadcasts don't both pass a check. */
    public static final Object lock = new Object();

    private ServiceHelper() {}

    /** At start: the daily refresh, and the channel republished for the packages installed now. */
    public static void start(Context context) {
        schedule(context);
        refresh(context);
    }

    /** The daily refresh; one already scheduled is kept. */
    public static void schedule(Context context) {
    }

    /** Republishes the cached recommendations at once (installed packages changed). */
    public static void refresh(Context context) {
    }

    /** The featured catalog changed: the channel is rebuilt from it. */
    public static void update(Context context) {
    }
}
