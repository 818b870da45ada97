/*
 * Holds the home feed's screen state and starts the runs that fill it. A run starts when the
 * controller is created and again, forced, on reload. Both go through loadOwner and a
 * FeaturedCatalogRefreshAction that is handed this controller. publish replaces the cards and
 * flags in uiState and recomputes the header video from the same catalog file. loadOwner is
 * cancelled when the ViewModel is cleared.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedLoadOwner
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import dev.prinevan.openstore.data.catalog.editorialChannelCards
import dev.prinevan.openstore.data.catalog.isVideoOnly
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * What the home feed shows: its cards, the header video above them, and whether a refresh or a
 * further page is under way.
 */
data class FeedUiState(
    val items: List<SearchHit> = emptyList(),
    val isRefreshing: Boolean = true,
    val isLoadingMore: Boolean = false,
    val header: HeaderVideo? = null,
)

/** The feed's header video: the catalog's first featured video-only entry, its video and poster. */
data class HeaderVideo(val url: String, val posterUrl: String?) {
    companion object {
        /**
         * Disabled entries are skipped and missing orders sort last. sortedBy is stable, so
         * entries with equal order keep their catalog order. For orders [null, 2, 1], the entry
         * with order 1 is tried first.
         */
        fun of(file: FeaturedCatalogFile): HeaderVideo? = file.apps.orEmpty()
            .filter { it.featured?.enabled != false }
            .sortedBy { it.featured?.order ?: Int.MAX_VALUE }
            .firstOrNull { it.isVideoOnly() }
            ?.let { HeaderVideo(it.media!!.previewVideoUrl!!, it.media.posterUrl) }
    }
}

/**
 * The home feed: the featured cards, cached ones first, then the catalog refreshed and resolved
 * by [FeaturedCatalogRefreshAction]; one run at a time, owned through [loadOwner].
 */
class FeaturedFeedController : ViewModel() {
    val loadOwner = FeaturedLoadOwner()
    /**
     * The state starts with isRefreshing true, so the screen shows a refresh until the first
     * publish that passes false.
     */
    val uiState = MutableStateFlow(FeedUiState())

    /** The cards on screen now. */
    val items: List<SearchHit> get() = uiState.value.items

    init {
        // Creation alone starts a run, requested without force, so no call is needed to fill the
        // feed.
        loadOwner.request(viewModelScope) { token -> FeaturedCatalogRefreshAction(this, false).run(token) }
    }

    /** Starts a new run in place of the current one. */
    fun reload() {
        loadOwner.request(viewModelScope, force = true) { token -> FeaturedCatalogRefreshAction(this, false).run(token) }
    }

    /** The feed's cards for [file]: enabled sources only, in the featured order, video-only entries among them. */
    fun filterItems(file: FeaturedCatalogFile, items: List<SearchHit>): List<SearchHit> =
        editorialChannelCards(file, FeaturedRecommendationCache.filter(AppContext.context(), file, items, checkInstalledPackages = false))

    /**
     * Every call rewrites all four state fields, so the flags fall back to false unless passed.
     * onPublished runs only after the new state is set.
     */
    fun publish(
        file: FeaturedCatalogFile,
        items: List<SearchHit>,
        isRefreshing: Boolean = false,
        isLoadingMore: Boolean = false,
        onPublished: () -> Unit = {},
    ) {
        uiState.update { it.copy(items = items, isRefreshing = isRefreshing, isLoadingMore = isLoadingMore, header = HeaderVideo.of(file)) }
        onPublished()
    }

    /**
     * Cancelling loadOwner on clear stops any run still under way.
     */
    override fun onCleared() = loadOwner.cancel()
}

/** The resolved cards as the feed takes them: one card per content id, the first kept. */
fun FeaturedStoreResolver.resolveItems(items: List<SearchHit>): List<SearchHit> = items.distinctBy { it.contentId() }
