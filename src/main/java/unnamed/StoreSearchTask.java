package unnamed;

import com.quatetix.gplayapi.data.models.App;
import com.quatetix.gplayapi.data.models.StreamCluster;
import com.quatetix.gplayapi.helpers.SearchHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Searches Google Play, flattens all result clusters, keeps one entry per package, then caches and
 * returns at most maxResults apps.
 */
public final class StoreSearchTask implements Releasable {
    public final GooglePlaySource provider;
    public final String query;
    public final byte maxResults;

    public StoreSearchTask(GooglePlaySource provider, String query, int maxResults) {
        this.provider = provider;
        this.query = query;
        // Narrowed to a byte, so values above 127 wrap around. For example, 200 becomes -56, which
        // the clamp before take turns into zero results.
        this.maxResults = (byte)maxResults;
    }

    @Override
    public final Object execute() {
        GooglePlaySource runner = provider;
        Iterable<StreamCluster> clusters = (Iterable) new SearchHelper(runner.getAuthData()).using(runner.httpClient)
                .searchResults(query, "").getStreamClusters().values();
        ArrayList apps = new ArrayList<>();

        for (StreamCluster cluster : clusters) {
            CollectionOps.addAll(cluster.getClusterAppList(), apps);
        }

        AppPackageNameProperty packageNameOf = AppPackageNameProperty.INSTANCE;
        Set seenPackages = new LinkedHashSet<>();
        ArrayList visibleApps = new ArrayList<>();
        int size = apps.size();
        for (int index = 0; index < size; index++) {
            Object app = apps.get(index);
            String packageName = (String) packageNameOf.get(app);
            // The phone YouTube app is replaced by its TV edition.
            if (packageName.equals("com.google.android.youtube")) {
                packageName = "com.google.android.youtube.tv";
            }
            Object accepted = null;
            // Blank names are skipped. The LinkedHashSet keeps only the first hit per package, and
            // because of the rename above, the phone and TV YouTube entries collapse into one.
            if (!StringOps.isBlank(packageName) && seenPackages.add(packageName)) {
                if (packageName.equals("com.google.android.youtube.tv")) {
                    try {
                        // The search hit describes the phone app, so the TV edition's details are
                        // fetched separately. An UNAVAILABLE error drops the entry, and any other
                        // error propagates.
                        FetchedApp fetched = runner.fetchAppDetails(packageName);
                        if (fetched != null) {
                            app = fetched.app;
                        } else {
                            app = null;
                        }
                    } catch (Exception e) {
                        if (!(e instanceof StoreApiException)
                                || ((StoreApiException) e).reason != StoreErrorReason.UNAVAILABLE) {
                            throw sneakyThrow(e);
                        }
                        app = null;
                    }
                }
                // The kept app must carry the package name it was accepted under, so a stale phone
                // YouTube hit is never returned.
                if (app != null && RuntimeChecks.areEqual(packageNameOf.get(app), packageName)) {
                    accepted = app;
                }
            }
            if (accepted != null) {
                visibleApps.add(accepted);
            }
        }

        byte limit = maxResults;
        Iterable limited = CollectionOps.take(visibleApps, limit < 0 ? 0 : (int) limit);

        // Pre-sizes the list to the number of limited apps when that can be known, and to 10
        // otherwise.
        ArrayList result = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(limited, 10));

        for (App app : (Iterable<App>) limited) {
            result.add(runner.cacheApp(app, false).value);
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
