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
        val context = AppContext.appContext()
        val catalogHolder = CatalogFileHolder()
        catalogHolder.file = FeaturedCatalog.load(context)
        val recommendations = FeaturedRecommendationCache
        val recommendationItems = recommendations.loadIncomplete(context, catalogHolder.file, false)
        val pendingItems = recommendations.loadRaw(context, catalogHolder.file) + recommendationItems
        // Show cached and incomplete recommendations before the network load, so the feed is not
        // empty while the catalog refreshes.
        controller.publish(catalogHolder.file, controller.filterItems(catalogHolder.file, pendingItems + controller.items), true)
        try {
            val changed = withContext(Dispatchers.IO) {
                CatalogLoadAction(context, forceRefresh).run()
            }
            // A cancelled run must not publish or schedule anything after the IO work returns.
            coroutineContext.ensureActive()
            if (!changed) {
                ServiceHelper.scheduleRefresh(context)
                // Keep the refresh indicator only while nothing is on screen.
                state.update { it.copy(isRefreshing = it.items.isEmpty()) }
                return
            }
            catalogHolder.file = FeaturedCatalog.load(context)
            val nextRecommendationItems = recommendations.loadIncomplete(context, catalogHolder.file, false)
            val nextPendingItems = recommendations.loadRaw(context, catalogHolder.file) + nextRecommendationItems
            controller.publish(catalogHolder.file, controller.filterItems(catalogHolder.file, nextPendingItems + controller.items), true)
            // The cached recommendations already match this catalog, so resolving again is skipped
            // unless a refresh was forced.
            if (!forceRefresh && recommendations.isCurrent(context, catalogHolder.file)) {
                state.update { it.copy(isRefreshing = false, isLoadingMore = false) }
                return
            }
            // Snapshot of the source names, compared after resolution to detect a change made
            // during it.
            val requestedInstalledVersionKey = StoreSources.joinDisplayNames(context)
            val accumulator = ResultAccumulator()
            val resolver = AppContext.catalogResolver()
            val resolution = resolver.resolveCatalog(
                catalogHolder.file,
                ResolutionProgressCallback(controller, ownerToken, catalogHolder, accumulator, context),
            )
            coroutineContext.ensureActive()
            val pageItems = AppContext.catalogResolver().resolveItems(resolution.items)
            coroutineContext.ensureActive()
            // A newer run has taken ownership, so these results are dropped.
            if (!owner.owns(ownerToken)) return
            // The catalog file changed while resolving, so these items belong to an outdated
            // catalog.
            if (catalogFingerprint(catalogHolder.file) != catalogFingerprint(FeaturedCatalog.load(context))) return
            if (requestedInstalledVersionKey != StoreSources.joinDisplayNames(context)) {
                controller.reload()
                return
            }
            val filteredItems = controller.filterItems(catalogHolder.file, pageItems)
            if (resolution.complete) {
                controller.publish(catalogHolder.file, filteredItems, onPublished = FeedCompleteCallback(context, filteredItems, catalogHolder, requestedInstalledVersionKey))
                ServiceHelper.finishRefresh(context)
            } else {
                // Partial result: merged with pending and shown items, then retried after 60
                // seconds.
                controller.publish(catalogHolder.file, controller.filterItems(catalogHolder.file, nextPendingItems + (controller.items + filteredItems)), isLoadingMore = true, onPublished = CatalogCallback(context, catalogHolder, controller, 9))
                ServiceHelper.scheduleRefresh(context)
                delay(60_000L)
                controller.reload()
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation is not logged or treated as a failed refresh.
            throw error
        } catch (error: Exception) {
            Log.e(
                "GreenLineHome",
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043b\u0435\u043d\u0442\u0443",
                error,
            )
            // Only the owning run may touch the shared state.
            if (owner.owns(ownerToken)) {
                state.update { it.copy(isRefreshing = it.items.isEmpty()) }
            }
            ServiceHelper.scheduleRefresh(context)
        }
    }
}
