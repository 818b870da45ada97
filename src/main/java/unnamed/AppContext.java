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

    private static final Lazy<FeaturedCatalog2> remoteJson = LazyKt.lazy(() -> new FeaturedCatalog2());

    /** The featured catalog as a store source ("remote-json", label "Store"). */
    public static FeaturedCatalog2 remoteJson() {
        return remoteJson.getValue();
    }

    public static FeaturedCatalog2 remoteCatalogSource() {
        return remoteJson.getValue();
    }

    private static final Lazy<VideoLanSource> videoLan = LazyKt.lazy(VideoLanSource::new);

    /** The "videolan" source. */
    public static VideoLanSource videolan() {
        return videoLan.getValue();
    }

    public static VideoLanSource videoLanSource() {
        return videoLan.getValue();
    }
}
