package unnamed;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/** The app's service locator: its context and the objects shared across the program. */
public final class AppContext {
    public static volatile Context context;

    /** The shared HTTP client; screens derive their own clients from its builder. */
    public static final Lazy<OkHttpClient> httpClientLazy = LazyKt.lazy(OkHttpClient::new);

    private AppContext() {}
}
