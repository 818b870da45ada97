/*
 * Searches app sources for the query concurrently in the caller's scope and returns one merged,
 * deduplicated and sorted list. A kind of 0 takes the related-packages path; every other value
 * takes the all-stores path. The related path asks the featured catalog for package names tied to
 * the query, runs one lookup per package and flattens the returned lists. The all-stores path
 * always starts two fetches, starts each further store only when its source is enabled, and drops
 * null results.
 */
package unnamed

import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class StoreSearchTask2(
    private val query: String,
    private val provider: FeaturedStoreResolver,
    private val title: String,
    private val kind: Byte,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<AppResult> {
        // Any kind other than 0, negative values included, goes to the all-stores search.
        return when (kind.toInt()) {
            0 -> relatedPackages(scope)
            else -> allStores(scope)
        }
    }

    private suspend fun relatedPackages(scope: CoroutineScope): List<AppResult> {
        val context = AppContext.context()
        val packages = FeaturedCatalog.relatedPackageNames(context, query)
        return packages
            .map { packageId -> scope.async { UpdateCoroutine(provider, packageId, title, query, 13).invoke() } }
            .awaitAll()
            .flatten()
            .distinctBy { result -> "${result.packageName}:${result.source}" }
            .sortedWith(ComparatorChain(ComparatorKey(22), 10))
    }

    private suspend fun allStores(scope: CoroutineScope): List<AppResult> {
        val context = AppContext.context()
        val tasks = mutableListOf<kotlinx.coroutines.Deferred<AppResult?>>()
        tasks += scope.async { GenericStoreFetch(query, provider, 2).invoke() }
        tasks += scope.async { LibraryQueryCoroutine(query, provider, 0).invoke() }
        // Each optional store is checked against the context's enabled sources at call time, so
        // turning a source off skips its fetch entirely.
        if (StoreUiHelpers.isSourceEnabled(context, "rustore")) tasks += scope.async { GenericStoreFetch(provider, query, 3).invoke() }
        if (StoreUiHelpers.isSourceEnabled(context, "github")) tasks += scope.async { GenericStoreFetch(query, provider, 5).invoke() }
        if (StoreUiHelpers.isSourceEnabled(context, "appteka")) tasks += scope.async { SimpleStoreFetch(query, 4).invoke() }
        if (StoreUiHelpers.isSourceEnabled(context, "aptoide")) tasks += scope.async { GenericStoreFetch(query, provider, 6).invoke() }
        if (StoreUiHelpers.isSourceEnabled(context, "apkpure")) tasks += scope.async { CatalogLoader(query, title, 0).invoke() }
        if (StoreUiHelpers.isSourceEnabled(context, "google_play")) tasks += scope.async { SimpleStoreFetch(query, 5).invoke() }

        return tasks
            .awaitAll()
            .filterNotNull()
            .distinctBy { it.packageName }
            .sortedWith(ComparatorChain(ComparatorKey(23), 11))
    }
}
