package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class StoreSearchWorker(
    private val repository: FeaturedStoreResolver,
    private val query: String,
) {
    suspend fun search(scope: CoroutineScope): SearchResult {
        // Starts true and is shared across concurrent coroutines; only the fDroid and izzyFiles
        // calls receive it.
        val anyFailure = AtomicBoolean(true)
        val onDevice = scope.async { repository.searchLocal(query) }
        // Every enabled source runs concurrently
        val asyncList = mutableListOf<Deferred<List<RecommendationItem>>>()
        asyncList += scope.async { repository.instantGaming(query) }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "rustore")) {
            asyncList += scope.async { repository.ruStore(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "appteka")) {
            asyncList += scope.async { repository.appteka(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "apkpure")) {
            asyncList += scope.async { repository.apkPure(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "google_play")) {
            asyncList += scope.async { repository.googlePlay(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "aptoide")) {
            asyncList += scope.async { repository.aptoide(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "github")) {
            asyncList += scope.async { repository.gitHub(query) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "fdroid")) {
            asyncList += scope.async { repository.fDroid(query, anyFailure) }
        }
        if (StoreUiHelpers.isSourceEnabled(AppContext.current(), "izzy")) {
            asyncList += scope.async { repository.izzyFiles(query, anyFailure) }
        }

        val onDeviceResult = onDevice.await()
        // awaitAll throws on the first failed source, so one failing store fails the whole search.
        val networkResults = asyncList.awaitAll()

        // True only when the flag is still true, the on-device flag is true and every network
        // source returned nothing.
        val allSourcesEmpty = anyFailure.get() && onDeviceResult.second &&
            networkResults.all { it.isEmpty() }
        // Network rows come first, in the order sources were added, so on a duplicate key they win
        // over on-device rows.
        val result = networkResults.flatten() + onDeviceResult.first

        // Drop duplicates of the same app from the same store
        val keys = HashSet<String>()
        val uniqueResult = ArrayList<RecommendationItem>()
        for (item in result) {
            // A null store becomes an empty suffix, so storeless rows share one key per identity.
            val key = "${item.app.identityKey()}:${item.app.store ?: ""}"
            if (keys.add(key)) {
                uniqueResult.add(item)
            }
        }

        // Group candidates by identity, then order the groups.
        val byIdentity = uniqueResult.groupBy { it.app.identityKey() }.values.sortedWith(
            ComparatorChain(
                repository,
                query,
            ),
        )

        // Expand each group with the preferred source's label on every row.
        val collapsed = byIdentity.flatMap { group ->
            val internal = group
                .sortedWith(
                    ComparatorChain(
                        ComparatorKey(17),
                        6,
                    ),
                )
            val candidateIds = group.map { it.app.candidateId() }.toSet()
            val featuredWinner = group.firstOrNull { it.isFeatured && FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
            // Prefer an allowed featured row, then an allowed rustore row, then the first allowed
            // row in sorted order; null when none is allowed.
            val preferredSource = featuredWinner
                ?: group.firstOrNull { it.app.store == "rustore" && FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
                ?: internal.firstOrNull { FeaturedStoreResolver.isAllowedCandidate(candidateIds, it) }
            val sourceSummary = preferredSource?.sourceLabel
            // A missing size reads as 0, which leaves isSmallest off for the group.
            val topSize = internal.firstOrNull()?.app?.sizeBytes() ?: 0L
            val runnerUpSize = internal.getOrNull(1)?.app?.sizeBytes() ?: 0L
            val smallestSources = internal.mapIndexed { index, item ->
                val mergedFeatured = preferredSource?.isFeatured ?: item.isFeatured
                item.copy(
                    sourceLabel = sourceSummary,
                    altSourceLabel = if (sourceSummary != null && sourceSummary != item.sourceLabel) item.sourceLabel else item.altSourceLabel,
                    isFeatured = mergedFeatured,
                    primaryListing = index == 0,
                    hasOtherSources = internal.size > 1,
                    isSmallest = index == 0 && runnerUpSize > 0 && topSize > runnerUpSize,
                )
            }
            smallestSources
        }.take(20)

        // The 20-row limit counts expanded rows, not groups, so the last group can be cut partway.
        return SearchResult(
            results = collapsed,
            allKnownCandidatesReachedFromHere = allSourcesEmpty,
        )
    }

}
