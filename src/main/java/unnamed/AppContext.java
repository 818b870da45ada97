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
    public static final Lazy<OkHttpClient> httpClient = LazyKt.lazy(OkHttpClient::new);

    /** The Google Play source. */
    private static final Lazy<GooglePlaySource> googlePlay = LazyKt.lazy(() -> new GooglePlaySource(AppContext.context()));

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

    public static GooglePlaySource googlePlay() {
        return googlePlay.getValue();
    }

    public static GooglePlaySource googlePlaySource() {
        return googlePlay.getValue();
    }
}
