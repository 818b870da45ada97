/*
 * Refreshes the featured feed in stages: cached and incomplete recommendations are shown at once,
 * the catalog is checked off the main thread, and the store resolver runs only when the catalog
 * changed and the cache is stale or a refresh is forced. Every publish goes through the
 * controller, which filters items against the current catalog and holds the shared `uiState`. A
 * run keeps `ownerToken` and checks it against `loadOwner` so a newer run's feed is not
 * overwritten. A finished resolution is cached and updates launcher channels. A partial one is
 * shown, saved as incomplete, and the feed reloads after a minute.
 */
package unnamed

import android.util.Log
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import dev.prinevan.openstore.data.catalog.catalogFingerprint
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class FeaturedCatalogRefreshAction(
    private val controller: FeaturedFeedController,
    private val forceRefresh: Boolean,
) {
    suspend fun run(ownerToken: Long) {
        val owner = controller.loadOwner
        val state = controller.uiState
        val context = AppContext.context()
        var catalogFile = FeaturedCatalog.load(context)
        val recommendations = FeaturedRecommendationCache
        val recommendationItems = recommendations.loadIncomplete(context, catalogFile, false)
        val pendingItems = recommendations.loadRaw(context, catalogFile) + recommendationItems
        // Shows cached items before validation so the feed is not blank while the catalog check
        // runs.
        controller.publish(catalogFile, controller.filterItems(catalogFile, pendingItems + controller.items), true)
        try {
            val changed = withContext(Dispatchers.IO) {
                FeaturedCatalog.validate(context, forceRefresh)
            }
            // Cancellation during validation is raised here and passed on by the first catch
            // block, not logged.
            coroutineContext.ensureActive()
            if (!changed) {
                LauncherChannelWork.schedule(context)
                // The catalog is unchanged, so the refresh indicator stays on only when there are
                // still no items to show.
                state.update { it.copy(isRefreshing = it.items.isEmpty()) }
                return
            }
            catalogFile = FeaturedCatalog.load(context)
            val nextRecommendationItems = recommendations.loadIncomplete(context, catalogFile, false)
            val nextPendingItems = recommendations.loadRaw(context, catalogFile) + nextRecommendationItems
            controller.publish(catalogFile, controller.filterItems(catalogFile, nextPendingItems + controller.items), true)
            // Stops here when the saved recommendations already match this catalog, unless the
            // caller forced a refresh.
            if (!forceRefresh && recommendations.isCurrent(context, catalogFile)) {
                state.update { it.copy(isRefreshing = false, isLoadingMore = false) }
                return
            }
            // Snapshot of which sources are on, compared after resolution to detect a change made
            // during it.
            val sourceSignature = StoreSources.sourceSignature(context)
            val accumulator = mutableListOf<SearchHit>()
            val resolver = AppContext.featuredStoreResolver()
            val resolution = resolver.resolveCatalog(
                catalogFile,
                { item ->
                    // Each resolved card is shown as it comes, while this run still owns the feed.
                    accumulator += item
                    // Cards from a run that has lost ownership are still collected, but they are
                    // not pushed to the feed.
                    if (owner.owns(ownerToken)) {
                        controller.publish(catalogFile, controller.filterItems(catalogFile, nextPendingItems + (controller.items + accumulator)), isLoadingMore = true)
                    }
                },
            )
            coroutineContext.ensureActive()
            val pageItems = AppContext.featuredStoreResolver().resolveItems(resolution.items)
            coroutineContext.ensureActive()
            // The result is dropped without publishing if a newer run took over or the catalog
            // file changed during resolution.
            if (!owner.owns(ownerToken)) return
            if (catalogFile.catalogFingerprint() != FeaturedCatalog.load(context).catalogFingerprint()) return
            // Sources were switched while resolving, so the results may cover the wrong stores and
            // the whole feed is reloaded.
            if (sourceSignature != StoreSources.sourceSignature(context)) {
                controller.reload()
                return
            }
            val filteredItems = controller.filterItems(catalogFile, pageItems)
            if (resolution.complete) {
                // The cache is written only after the publish and with the signature taken before
                // resolving, so it is tied to the sources these items came from.
                controller.publish(catalogFile, filteredItems, onPublished = { FeaturedRecommendationCache.save(context, filteredItems, catalogFile, expectedSourceSignature = sourceSignature) })
                LauncherChannelWork.update(context)
            } else {
                controller.publish(catalogFile, controller.filterItems(catalogFile, nextPendingItems + (controller.items + filteredItems)), isLoadingMore = true, onPublished = { recommendations.saveIncomplete(context, catalogFile, controller.items, publisherStore = false) })
                LauncherChannelWork.schedule(context)
                // Waits 60 000 ms (one minute) after a partial result, then reloads to try the
                // unresolved items again.
                delay(60_000L)
                controller.reload()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Log.e(
                "GreenLineHome",
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043b\u0435\u043d\u0442\u0443",
                error,
            )
            // The refresh state is only touched if this run still owns the feed, so a failed stale
            // run cannot change a newer run's indicator.
            if (owner.owns(ownerToken)) {
                state.update { it.copy(isRefreshing = it.items.isEmpty()) }
            }
            LauncherChannelWork.schedule(context)
        }
    }
}
