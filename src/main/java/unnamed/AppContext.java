package unnamed;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/**
 * The app's service locator: its context and the objects shared across the program, each made
 * on first use.
 */
public final class AppContext {
    /** The application context, set by OpenStoreApplication (and by the entry points that can run first). */
    public static volatile Context context;

    /** The shared HTTP client; screens derive their own clients from its builder. */
    public static final Lazy<OkHttpClient> httpClient = LazyKt.lazy(NetworkConfig::httpClient);

    private static final Lazy<ApptekaSource> appteka = LazyKt.lazy(() -> new ApptekaSource(context()));

    private AppContext() {}

    public static Context context() {
        return context;
    }

    public static Context current() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context client() {
        return context;
    }

    public static Context appContext() {
        return context;
    }

    public static ApptekaSource appteka() {
        return appteka.getValue();
    }

    public static ApptekaSource apptekaSource() {
        return appteka.getValue();
    }
}
