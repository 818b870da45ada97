/*
 * Rebuilds the featured recommendation list on release and hands it to the publisher. Cached
 * entries come from three cache reads, concatenated and then ordered. Incoming candidates are
 * deduplicated and ordered, then either published directly on a forced refresh, or merged after
 * the cached entries and published only if some of them are eligible.
 */
package unnamed

import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import dev.prinevan.openstore.data.catalog.orderEligibleFeatured
import dev.prinevan.openstore.data.catalog.orderFeaturedCandidates
import dev.prinevan.openstore.launcher.RecommendationChannelWorker

internal class FeaturedRecommendationTask(
    val state: CatalogFileHolder,
    val candidates: List<RecommendationItem>,
    val forceRefresh: Boolean,
    val worker: RecommendationChannelWorker,
    val publisher: RecommendationChannelPublisher,
    val channelKey: String,
) : Releasable {
    override fun release(): Boolean {
        val file = state.file as FeaturedCatalogFile
        val channelGroup = worker.context
        val incompleteInitial = FeaturedRecommendationCache.loadRaw(channelGroup, file)
        val incompleteFull = FeaturedRecommendationCache.loadRaw(channelGroup, state.file as FeaturedCatalogFile, true)
        // The snapshot with the later createdAt goes first. For example, if the plain snapshot is
        // newer, its entries come before the ones read with the true flag. On equal timestamps the
        // full snapshot leads.
        val cached =
            if (FeaturedRecommendationCache.createdAt(channelGroup) >
                FeaturedRecommendationCache.createdAt(channelGroup, true)
            ) {
                incompleteInitial + incompleteFull
            } else {
                incompleteFull + incompleteInitial
            }
        val catalogFile = state.file as FeaturedCatalogFile
        // Entries from loadIncomplete are appended after both snapshots, so they come last in the
        // input to ordering.
        val remembered = cached + FeaturedRecommendationCache.loadIncomplete(channelGroup, catalogFile)
        val ordered = orderFeaturedCandidates(catalogFile, remembered, CandidateOrder(12))
        val candidateOrder = CandidateOrder(11)
        val fullDescriptionMapper = PosterMapper(worker, state, channelKey, 14)
        val shortDescriptionMapper = ShortDescriptionMapper(worker, state, 29)
        val eligibility = RuStoreEligibility(worker, 3)

        // Candidates are deduplicated by package name and entry key, keeping the first occurrence.
        val distinctCandidates = candidates.distinctBy { it.entry.packageName to it.entry.key }
        val orderedCandidates = orderFeaturedCandidates(file, distinctCandidates, candidateOrder)
        // A forced refresh publishes only the incoming candidates. It ignores the cached list and
        // skips the eligibility check.
        if (forceRefresh) {
            publisher.publish(orderedCandidates, PublishCallback(fullDescriptionMapper, orderedCandidates, 1))
        } else if (candidates.isNotEmpty()) {
            // Cached entries come before the new ones, so when a key appears in both lists the
            // cached item is the one kept.
            val merged = (ordered + candidates).distinctBy { it.entry.packageName to it.entry.key }
            val fullCandidates = orderFeaturedCandidates(file, merged, candidateOrder)
            // Publishing needs at least one merged candidate to survive orderEligibleFeatured. An
            // empty incoming list never reaches this point, so it publishes nothing.
            if (orderEligibleFeatured(file, fullCandidates, candidateOrder, eligibility).isNotEmpty()) {
                publisher.publish(fullCandidates, PublishCallback(shortDescriptionMapper, fullCandidates, 2))
            }
        }
        // The result is true only on a forced refresh. The non-forced branch returns false even
        // when it published.
        return forceRefresh
    }
}
