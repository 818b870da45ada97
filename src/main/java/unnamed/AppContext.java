package unnamed;

import android.content.Context;

import dev.prinevan.openstore.data.repository.PosterSearchRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/**
 * The app's service locator: its context and the objects shared across the program, each made
 * on first use. Each store source answers under both names its callers use.
 */
public final class AppContext {
    /** The application context, set by OpenStoreApplication (and by the entry points that can run first). */
    public static volatile Context context;

    /** The shared HTTP client; screens derive their own clients from its builder. */
    public static final Lazy<OkHttpClient> httpClient = LazyKt.lazy(NetworkConfig::httpClient);

    /** RuStore, and every source joined for search, details and download files. */
    private static final Lazy<FeaturedStoreResolver> featuredStoreResolver = LazyKt.lazy(FeaturedStoreResolver::new);

    /** The featured catalog as a store source ("remote-json", label "Store"). */
    private static final Lazy<FeaturedCatalog2> remoteJson = LazyKt.lazy(() -> new FeaturedCatalog2());

    private static final Lazy<ApptekaSource> appteka = LazyKt.lazy(() -> new ApptekaSource(context()));

    private static final Lazy<AppstvRepository> aptoide = LazyKt.lazy(() -> new AppstvRepository(context()));

    private static final Lazy<ApkPureSource> apkPure = LazyKt.lazy(() -> new ApkPureSource(context()));

    /** F-Droid and IzzyOnDroid. */
    private static final Lazy<FdroidRepository> repoSource = LazyKt.lazy(() -> new FdroidRepository(context()));

    /** The apps published as GitHub releases. */
    private static final Lazy<GitHubUpdateSource> github = LazyKt.lazy(GitHubUpdateSource::new);

    private static final Lazy<GooglePlaySource> googlePlay = LazyKt.lazy(() -> new GooglePlaySource(context()));

    private static final Lazy<VideoLanSource> videoLan = LazyKt.lazy(VideoLanSource::new);

    /** Emotn's posters and scores added to the apps' details (DefaultProviderFactory kind 0). */
    public static final Lazy<PosterSearchRepository> detailsEnricher =
            LazyKt.lazy(() -> new PosterSearchRepository(httpClient.getValue()));

    /** The uninstall outcomes PackageInstallerStatusReceiver posts. */
    public static final Lazy<UninstallState> uninstallState = LazyKt.lazy(UninstallState::new);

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

    public static FeaturedStoreResolver featuredStoreResolver() {
        return featuredStoreResolver.getValue();
    }

    public static FeaturedCatalog2 remoteJson() {
        return remoteJson.getValue();
    }

    public static FeaturedCatalog2 remoteCatalogSource() {
        return remoteJson.getValue();
    }

    public static ApptekaSource appteka() {
        return appteka.getValue();
    }

    public static ApptekaSource apptekaSource() {
        return appteka.getValue();
    }

    /** The Aptoide TV store. */
    public static AppstvRepository aptoide() {
        return aptoide.getValue();
    }

    public static AppstvRepository aptoideSource() {
        return aptoide.getValue();
    }

    public static ApkPureSource apkPure() {
        return apkPure.getValue();
    }

    public static ApkPureSource apkPureSource() {
        return apkPure.getValue();
    }

    public static FdroidRepository repoSource() {
        return repoSource.getValue();
    }

    public static FdroidRepository fdroidRepoSource() {
        return repoSource.getValue();
    }

    public static GitHubUpdateSource github() {
        return github.getValue();
    }

    public static GitHubUpdateSource githubSource() {
        return github.getValue();
    }

    public static GooglePlaySource googlePlay() {
        return googlePlay.getValue();
    }

    public static GooglePlaySource googlePlaySource() {
        return googlePlay.getValue();
    }

    public static VideoLanSource videolan() {
        return videoLan.getValue();
    }

    public static VideoLanSource videoLanSource() {
        return videoLan.getValue();
    }
}
