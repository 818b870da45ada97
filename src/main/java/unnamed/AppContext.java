/*
 * Static, lazily created holders that every part of the program reads for shared objects. Each
 * Lazy uses Kotlin's default synchronized mode, so it is built once even when first read from
 * several threads. The sources built with context() read it at first use and keep that value. So
 * context must be set before any of them is first requested; read earlier, they are built with
 * null.
 */
package unnamed;

import android.content.Context;

import dev.prinevan.openstore.data.repository.PosterSearchRepository;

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

    /** RuStore, and every source joined for search, details and download files. */
    private static final Lazy<FeaturedStoreResolver> featuredStoreResolver = LazyKt.lazy(FeaturedStoreResolver::new);

    /** The featured catalog as a store source ("remote-json", label "Store"). */
    private static final Lazy<FeaturedCatalogSource> remoteJson = LazyKt.lazy(() -> new FeaturedCatalogSource());

    /**
     * Captures the context at the moment of first use, like the other sources given context().
     */
    private static final Lazy<ApptekaSource> appteka = LazyKt.lazy(() -> new ApptekaSource(context()));

    private static final Lazy<AppstvRepository> aptoide = LazyKt.lazy(() -> new AppstvRepository(context()));

    private static final Lazy<ApkPureSource> apkPure = LazyKt.lazy(() -> new ApkPureSource(context()));

    /** F-Droid and IzzyOnDroid. */
    private static final Lazy<FdroidRepository> repoSource = LazyKt.lazy(() -> new FdroidRepository(context()));

    /** The apps published as GitHub releases. */
    private static final Lazy<GitHubUpdateSource> github = LazyKt.lazy(GitHubUpdateSource::new);

    private static final Lazy<GooglePlaySource> googlePlay = LazyKt.lazy(() -> new GooglePlaySource(context()));

    /**
     * VideoLanSource, GitHubUpdateSource and the resolver take no context, so they can be built
     * before it is set.
     */
    private static final Lazy<VideoLanSource> videoLan = LazyKt.lazy(VideoLanSource::new);

    /** Emotn's posters and scores added to the apps' details (DefaultProviderFactory kind 0). */
    public static final Lazy<PosterSearchRepository> detailsEnricher =
            LazyKt.lazy(() -> new PosterSearchRepository(httpClient.getValue()));

    /** The uninstall outcomes PackageInstallerStatusReceiver posts. */
    public static final Lazy<UninstallState> uninstallState = LazyKt.lazy(UninstallState::new);

    private AppContext() {}

    /**
     * Returns null until context is assigned. Volatile makes an assignment on one thread visible
     * to readers on others.
     */
    public static Context context() {
        return context;
    }

    /**
     * The first call to any of these getters builds its object; later calls return that same
     * instance.
     */
    public static FeaturedStoreResolver featuredStoreResolver() {
        return featuredStoreResolver.getValue();
    }

    public static FeaturedCatalogSource remoteJson() {
        return remoteJson.getValue();
    }

    public static ApptekaSource appteka() {
        return appteka.getValue();
    }

    /** The Aptoide TV store. */
    public static AppstvRepository aptoide() {
        return aptoide.getValue();
    }

    public static ApkPureSource apkPure() {
        return apkPure.getValue();
    }

    public static FdroidRepository repoSource() {
        return repoSource.getValue();
    }

    public static GitHubUpdateSource github() {
        return github.getValue();
    }

    public static GooglePlaySource googlePlay() {
        return googlePlay.getValue();
    }

    public static VideoLanSource videolan() {
        return videoLan.getValue();
    }
}
