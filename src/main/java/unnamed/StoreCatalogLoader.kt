/*
 * Searches up to ten app stores for one query and merges their hits into a single ranked list of
 * apps. The init block starts each source that the store_sources preferences enable, counts it in
 * activeCount, raises loading and launches its load in viewModelScope. publishResults appends each
 * batch passed to it to the shared sources list and rebuilds the whole grouping from scratch, so
 * every published list covers all batches seen so far. searchSource turns a timeout or an
 * exception into an empty list, so a failing store yields no rows rather than an error.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class StoreCatalogLoader(val query: String) : ViewModel() {

    val resultsState = MutableStateFlow<List<GroupedSources>>(emptyList())

    val results: StateFlow<List<GroupedSources>> = resultsState.asStateFlow()

    val loadingState = MutableStateFlow(false)

    val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    /**
     * Holds the number of enabled sources started in init. A value of 0 after init means finished
     * is set at once.
     */
    var activeCount = 0

    val finishedState = MutableStateFlow(false)

    val finished: StateFlow<Boolean> = finishedState.asStateFlow()

    /**
     * Holds every listing received so far from all sources. publishResults only appends to it, and
     * a repeated batch adds duplicates that the per-source grouping then collapses.
     */
    val sources = mutableListOf<AppListing>()

    init {
        startSource(
            name = "Store",
            timeoutMs = 30000L,
            tag = "remote-json",
            fetcher = { AppContext.remoteJson().searchApps(query) }
        )
        startSource(
            name = "RuStore TV",
            timeoutMs = 20000L,
            tag = "rustore",
            fetcher = {
                AppContext.featuredStoreResolver().api.search(SOURCE_LIMIT, 0, query, " ", "tv").body()?.items().orEmpty()
                    .map { AppListing.copyOf(it, null, null, 0L, null, "RuStore TV", 127) }
            }
        )
        startSource(
            name = "Google Play TV",
            timeoutMs = 30000L,
            tag = "google_play",
            fetcher = { AppContext.googlePlay().searchStoreApps(query, SOURCE_LIMIT).map { it.entry } }
        )
        startSource(
            name = "Aptoide TV",
            timeoutMs = 20000L,
            tag = "aptoide",
            fetcher = { AppContext.aptoide().searchAppsHelper(query, SOURCE_LIMIT) }
        )
        // GitHub gives at most one hit, and a null lookup or entry yields an empty list.
        startSource(
            name = "GitHub",
            timeoutMs = 20000L,
            tag = "github",
            fetcher = { listOfNotNull(AppContext.github().findAppByName(query)?.entry) }
        )
        startSource(
            name = "VideoLAN",
            timeoutMs = 20000L,
            tag = "videolan",
            fetcher = { AppContext.videolan().search(query) }
        )
        startSource(
            name = "Appteka",
            timeoutMs = 20000L,
            tag = "appteka",
            fetcher = { AppContext.appteka().searchApps(query, SOURCE_LIMIT) }
        )
        startSource(
            name = "APKPure",
            timeoutMs = 20000L,
            tag = "apkpure",
            fetcher = { AppContext.apkPure().resolveSearchResults(query, SOURCE_LIMIT) }
        )
        startSource(
            name = "F-Droid",
            timeoutMs = 60000L,
            tag = "fdroid",
            fetcher = { AppContext.repoSource().searchAsync("fdroid", query, SOURCE_LIMIT) }
        )
        startSource(
            name = "IzzyOnDroid",
            timeoutMs = 60000L,
            tag = "izzy",
            fetcher = { AppContext.repoSource().searchAsync("izzy", query, SOURCE_LIMIT) }
        )
        // No source is enabled, so nothing will ever finish loading
        if (this.activeCount == 0) {
            this.finishedState.value = true
        }
    }

    /**
     * Rebuilds the full result in four passes: it keeps one entry per source and package, drops
     * incompatible entries, groups entries across stores by app, and then ranks the groups.
     */
    fun publishResults(list: List<AppListing>) {
        this.sources.addAll(list)
        // The key joins the sourceId (empty when null) and the lower-cased package name, so one
        // store's package under different casing counts once.
        val bySourceAndPackage = this.sources.groupBy { entry ->
            "${entry.sourceId ?: ""}:${
                entry.packageName.lowercase(Locale.ROOT)
            }"
        }
        val newestEntries = ArrayList<AppListing>(bySourceAndPackage.values.size)
        for (group in bySourceAndPackage.values) {
            // Entries with a known version win, then the highest version
            var best = group.first()
            for (candidate in group.drop(1)) {
                // false sorts before true, so an entry with versionCode 0 loses to one with a
                // positive code. For example, best 0 and candidate 5 give -1, and the candidate
                // wins. On a tie the earlier entry stays.
                var comparison = (best.versionCode > 0L).compareTo(candidate.versionCode > 0L)
                if (comparison == 0) {
                    comparison = best.versionCode.compareTo(candidate.versionCode)
                }
                if (comparison < 0) {
                    best = candidate
                }
            }
            newestEntries.add(best)
        }
        val compatibleEntries = ArrayList<AppListing>()
        for (entry in newestEntries) {
            // Keeps entries that have a package name and a display name and whose minSdk is unset
            // (0 or less) or no higher than the device's SDK level.
            if (!entry.packageName.isBlank() && !entry.name.isBlank() &&
                (entry.minSdk <= 0 || entry.minSdk <= Build.VERSION.SDK_INT)
            ) {
                compatibleEntries.add(entry)
            }
        }
        // The same app from different stores falls into one group through its canonical key.
        val grouped = compatibleEntries.groupBy {
            FeaturedCatalog.canonicalGroupKey(AppContext.context, it.packageName)
        }
        val groupedSources = ArrayList<GroupedSources>(grouped.size)
        for (groupEntry in grouped.entries) {
            val key = groupEntry.key
            // Sorts ascending by how well the name matches the query, then by store priority.
            val sorted = groupEntry.value.sortedWith(
                compareBy<AppListing> { FeaturedStoreResolver.matchLevel(it.name, this.query) }.thenBy { StoreSources.getPriority(it.sourceId) }
            )
            // Appteka is only picked as the main entry when no other source has the app
            val withoutAppteka = ArrayList<AppListing>()
            for (candidate in sorted) {
                if (candidate.sourceId != "appteka") {
                    withoutAppteka.add(candidate)
                }
            }
            // For example, a group holding only an Appteka entry keeps it, while a group with
            // Appteka and F-Droid entries picks the best-sorted non-Appteka one.
            val preferred: List<AppListing> = if (withoutAppteka.isEmpty()) sorted else withoutAppteka
            val first = preferred.first()
            val others = ArrayList<AppListing>()
            for (element in sorted) {
                // Leaves out only the chosen entry, matched by both sourceId and id, and the other
                // rows keep their sorted order.
                if (element.sourceId != first.sourceId || element.id != first.id) {
                    others.add(element)
                }
            }
            // The chosen entry is always placed last in sources.
            val ordered = others + listOf(first)
            // Takes the best match level over the whole group, which can be better than the chosen
            // entry's own when an Appteka entry was passed over.
            val bestRank = ordered.minOf { FeaturedStoreResolver.matchLevel(it.name, this.query) }
            groupedSources.add(
                GroupedSources(
                    canonicalGroupKey = key,
                    bestEntry = first,
                    sources = ordered,
                    bestRank = bestRank
                )
            )
        }
        // Orders groups by their best match level, then by the store priority of each group's
        // chosen entry.
        this.resultsState.value = groupedSources.sortedWith(
            compareBy<GroupedSources> { it.bestRank }.thenBy { StoreSources.getPriority(it.bestEntry.sourceId) }
        )
    }

    /**
     * Skips a source whose source_<tag>_enabled preference is false. With no stored value it uses
     * the catalog default, and a tag StoreSources does not know counts as disabled.
     */
    fun startSource(name: String, timeoutMs: Long, tag: String, fetcher: suspend () -> List<AppListing>) {
        val sharedPreferences = AppContext.context.getSharedPreferences("store_sources", Context.MODE_PRIVATE)
        val prefKey = "source_${tag}_enabled"
        val enabledByDefault = StoreSources.findById(tag)?.enabledByDefault ?: false
        val isEnabled = sharedPreferences.getBoolean(prefKey, enabledByDefault)
        if (!isEnabled) {
            return
        }
        // The count and loading flag are updated before the launch, so the activeCount check at
        // the end of init sees every enabled source.
        this.activeCount++
        this.loadingState.value = true
        viewModelScope.launch { loadSource(name, timeoutMs, fetcher) }
    }

    suspend fun searchSource(name: String, timeoutMs: Long, fetcher: suspend () -> List<AppListing>): List<AppListing> {
        // A timeout gives null, which becomes an empty list without logging. Any exception is
        // caught, logged with the source name, and also becomes an empty list.
        val result = runCatching {
            withTimeoutOrNull(timeoutMs) { fetcher() } ?: emptyList()
        }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            Log.w("GreenLineResults", "$name search failed", failure)
        }
        return result.getOrDefault(emptyList())
    }

    companion object {
        /** The most rows one source gives a search. */
        const val SOURCE_LIMIT = 20
    }
}

/** The apps one search found for one app, whatever its store: [bestEntry] opens, [sources] lists every store's entry. */
data class GroupedSources(
    val canonicalGroupKey: String,
    val bestEntry: AppListing,
    val sources: List<AppListing>,
    val bestRank: Int,
)
