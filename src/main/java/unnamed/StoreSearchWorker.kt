package unnamed

import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class StoreSearchWorker(
    private val repository: FeaturedStoreResolver,
    private val query: String,
) {
    suspend fun search(scope: CoroutineScope): SearchResult {
        // The featured catalog's own search ("remote-json"), from the catalog kept on the device.
        val onDevice = scope.async { AppContext.remoteJson().searchApps(query).map { FeaturedStoreResolver.wrapCandidate(it) } }
        // Every enabled source runs concurrently
        val asyncList = mutableListOf<Deferred<List<SearchHit>>>()
        asyncList += scope.async { repository.fetchSourceCandidates(query, "videolan") }
        if (FeaturedStoreResolver.isSourceEnabled("rustore")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "rustore") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("appteka")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "appteka") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("apkpure")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "apkpure") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("google_play")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "google_play") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("aptoide")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "aptoide") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("github")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "github") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("fdroid")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "fdroid") }
        }
        if (FeaturedStoreResolver.isSourceEnabled("izzy")) {
            asyncList += scope.async { repository.fetchSourceCandidates(query, "izzy") }
        }

        val onDeviceResult = onDevice.await()
        // awaitAll throws on the first failed source, so one failing store fails the whole search.
        val networkResults = asyncList.awaitAll()

        // Network rows come first, in the order sources were added, so on a duplicate key they win
        // over on-device rows.
        val result = networkResults.flatten() + onDeviceResult

        // Drop duplicates of the same app from the same store
        val keys = HashSet<String>()
        val uniqueResult = ArrayList<SearchHit>()
        for (item in result) {
            // A null store becomes an empty suffix, so storeless rows share one key per identity.
            val key = "${identityKey(item)}:${item.entry.sourceId ?: ""}"
            if (keys.add(key)) {
                uniqueResult.add(item)
            }
        }

        // Group candidates by identity, then order the groups: the group with the best name match
        // for the query first (FeaturedStoreResolver.matchLevel, lower is better).
        val byIdentity = uniqueResult.groupBy { identityKey(it) }.values.sortedWith(
            compareBy { group -> group.minOf { FeaturedStoreResolver.matchLevel(it.entry.name, query) } },
        )

        // Expand each group with the preferred source's label on every row.
        val collapsed = byIdentity.flatMap { group ->
            // Within a group, the sources in their list order (StoreSources' priority).
            val internal = group
                .sortedWith(
                    compareBy { StoreSources.getPriority(it.entry.sourceId) },
                )
            // The rows' icons: a banner that is one of them is no landscape image.
            val candidateIds = group.map { it.entry.iconUrl }.toSet()
            val featuredWinner = group.firstOrNull { it.isFeatured && FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
            // Prefer an allowed featured row, then an allowed rustore row, then the first allowed
            // row in sorted order; null when none is allowed.
            val preferredSource = featuredWinner
                ?: group.firstOrNull { it.entry.sourceId == "rustore" && FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
                ?: internal.firstOrNull { FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
            val sourceSummary = preferredSource?.sourceLabel
            // Listings carry no size, so isSmallest stays off.
            val smallestSources = internal.mapIndexed { index, item ->
                val mergedFeatured = preferredSource?.isFeatured ?: item.isFeatured
                item.copy(
                    sourceLabel = sourceSummary,
                    altSourceLabel = if (sourceSummary != null && sourceSummary != item.sourceLabel) item.sourceLabel else item.altSourceLabel,
                    isFeatured = mergedFeatured,
                    primaryListing = index == 0,
                    hasOtherSources = internal.size > 1,
                )
            }
            smallestSources
        }.take(20)

        // The 20-row limit counts expanded rows, not groups, so the last group can be cut partway.
        // A source that fails fails the whole search (awaitAll above) or answers with no rows, so
        // a finished search may be cached.
        return SearchResult(
            items = collapsed,
            cacheable = true,
        )
    }

    /** One app whatever its store: its featured catalog entry, else its package. */
    private fun identityKey(item: SearchHit): String =
        FeaturedCatalog.canonicalGroupKey(AppContext.context(), item.entry.packageName)

}
