/*
 * Runs a store search through the gplayapi SearchHelper using the provider's auth data and client,
 * collects the apps of every returned stream cluster, and filters them in order into a
 * deduplicated list. One package name is remapped, and its entry is replaced by an app loaded
 * through provider.loadApp. The first maxResults apps kept are passed through provider.cacheApp,
 * and their searchResult values come back as a list.
 */
package unnamed;

import com.quatetix.gplayapi.data.models.App;
import com.quatetix.gplayapi.data.models.StreamCluster;
import com.quatetix.gplayapi.helpers.SearchHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class StoreSearchTask implements Function0<Object> {
    public final GooglePlaySource provider;
    public final String query;
    public final byte maxResults;

    public StoreSearchTask(GooglePlaySource provider, String query, int maxResults) {
        this.provider = provider;
        this.query = query;
        // The cast keeps only the low 8 bits: 20 stays 20, while 200 becomes -56.
        this.maxResults = (byte)maxResults;
    }

    @Override
    public final Object invoke() {
        Iterable<StreamCluster> clusters = (Iterable) new SearchHelper(provider.getAuthData()).using(provider.client)
                .searchResults(query, "").getStreamClusters().values();
        ArrayList apps = new ArrayList<>();

        for (StreamCluster cluster : clusters) {
            CollectionsKt.addAll(apps, cluster.getClusterAppList());
        }

        Function1<App, String> packageNameOf = App::getPackageName;
        // Insertion order keeps the first occurrence of each package name, and later duplicates
        // are dropped.
        Set seenPackages = new LinkedHashSet<>();
        ArrayList visibleApps = new ArrayList<>();
        int size = apps.size();
        for (int index = 0; index < size; index++) {
            Object app = apps.get(index);
            String packageName = packageNameOf.invoke((App) app);
            // The phone YouTube app is replaced by its TV edition.
            if (packageName.equals("com.google.android.youtube")) {
                packageName = "com.google.android.youtube.tv";
            }
            Object accepted = null;
            // Blank names are rejected before add, so they are never recorded. The duplicate check
            // runs before any fetch, so the remapped package is loaded at most once per search.
            if (!StringsKt.isBlank(packageName) && seenPackages.add(packageName)) {
                if (packageName.equals("com.google.android.youtube.tv")) {
                    try {
                        ResolvedGooglePlayApp fetched = provider.loadApp(packageName);
                        if (fetched != null) {
                            app = fetched.app;
                        } else {
                            app = null;
                        }
                    } catch (Exception e) {
                        // Only a LookupException whose reason is UNAVAILABLE is absorbed, and it
                        // drops the entry; any other exception propagates out of invoke.
                        if (!(e instanceof LookupException)
                                || ((LookupException) e).reason != LookupStatus.UNAVAILABLE) {
                            throw sneakyThrow(e);
                        }
                        app = null;
                    }
                }
                // An app is kept only if it reports the package name it was matched under, so a
                // missing or mismatched fetch drops the entry.
                if (app != null && Objects.equals(packageNameOf.invoke((App) app), packageName)) {
                    accepted = app;
                }
            }
            if (accepted != null) {
                visibleApps.add(accepted);
            }
        }

        // A negative maxResults takes nothing.
        Iterable limited = CollectionsKt.take(visibleApps, maxResults < 0 ? 0 : (int) maxResults);

        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(limited, 10));

        for (App app : (Iterable<App>) limited) {
            result.add(provider.cacheApp(app, false).searchResult);
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
