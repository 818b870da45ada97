package unnamed;

/** Process-wide values that OpenStoreApplication sets up. */
public final class AppSingletons {
    public static volatile AppTracker tracker;

    private AppSingletons() {}
}
