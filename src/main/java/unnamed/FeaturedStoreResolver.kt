/*
 * Finds apps across many app sources: it loads their details, versions, ratings and search hits,
 * and matches curated featured-catalog apps to a listing in one enabled source. A featured app
 * goes through lookupFeaturedItem, which orders the enabled sources and calls resolveApp for each
 * one under a per-source timeout. resolveApp tries the app's known package names through
 * lookupFromSource, then searches by name through fetchSourceCandidates and ranks the hits with
 * the companion's normalizeName, matchScore and matchLevel. Detail and version loads switch on a
 * source id string, reaching per-source clients through AppContext or the Retrofit api; a source
 * with no result throws through throwUnavailable.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log

import dev.prinevan.openstore.data.catalog.FeaturedAttemptReason
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedLookup
import dev.prinevan.openstore.data.catalog.isVideoOnly
import dev.prinevan.openstore.data.catalog.FeaturedResolution
import dev.prinevan.openstore.data.catalog.featuredAttemptLog
import dev.prinevan.openstore.data.catalog.lookupFeaturedSource
import dev.prinevan.openstore.data.catalog.resolveFeaturedBatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

class FeaturedStoreResolver {
    /**
     * Each resolver instance gets its own client from ApiFactory; the "rustore" paths and the
     * unknown-source fallbacks go through it.
     */
    val api: StoreApi = ApiFactory.create()
    val guard = Mutex()

    /**
     * Video-only apps are dropped first. The stable sort puts apps with non-empty sourceHints
     * ahead (false sorts before true) and keeps catalog order within each group.
     * resolveFeaturedBatch then runs lookupFeaturedItem for each app and reports each resolved hit
     * through onResolved.
     */
    internal suspend fun resolveCatalog(file: FeaturedCatalogFile, onResolved: (SearchHit) -> Unit): FeaturedResolution<SearchHit> {
        // A catalog file with no apps list resolves as an empty batch.
        val apps = file.apps ?: emptyList()
        return resolveFeaturedBatch(
            apps.asSequence()
                .filter { !it.isVideoOnly() }
                .sortedWith(compareBy<FeaturedCatalogApp> { it.sourceHints.isNullOrEmpty() })
                .toList()
                .take(Integer.MAX_VALUE),
            onResolved,
            { app: FeaturedCatalogApp -> lookupFeaturedItem(app) }
        )
    }

    /**
     * Finds the app in one source, or returns null. The first package name that the source returns
     * wins. Failing that, each lookup name is searched in turn, and the first name that yields a
     * fitting candidate decides the result.
     */
    suspend fun resolveApp(app: FeaturedCatalogApp, sourceId: String): SearchHit? {
        // Known package names are tried first, directly in the given source
        val packageNames = app.identity?.packageNames ?: emptyList()
        for (packageName in packageNames) {
            val hit = try {
                lookupFromSource(packageName, sourceId)
            } catch (e: HttpException) {
                // Only a 404 counts as "not in this source" and moves on to the next package name;
                // any other HTTP status propagates to the caller, where lookupFeaturedSource
                // decides how the failure counts.
                if (e.code() != 404) throw e
                null
            } catch (e: ApiException) {
                // An incompatible or unavailable package skips to the next package name; a failed
                // request propagates.
                when (e.type) {
                    ErrorType.INCOMPATIBLE, ErrorType.UNAVAILABLE -> null
                    ErrorType.REQUEST -> throw e
                }
            }
            if (hit != null) return hit
        }
        // Otherwise search the source by name and keep only hits that fit the app's identity
        for (name in app.lookupNames()) {
            // Candidates are filtered in three steps. A blocked package is always rejected. When
            // the identity lists package names, only those pass, whatever the title. Only with no
            // listed package names does a title match decide, through matchScore against any
            // lookup name, e.g. "Kodi TV" normalizes to "koditv" and prefix-matches "kodi".
            val candidates = fetchSourceCandidates(name, sourceId).filter { hit ->
                val packageName = hit.entry.packageName
                if ((app.identity?.blockedPackageNames ?: emptyList()).contains(packageName)) {
                    false
                } else {
                    val expected = app.identity?.packageNames ?: emptyList()
                    if (expected.isNotEmpty()) {
                        expected.contains(packageName)
                    } else {
                        val title = normalizeName(hit.entry.name)
                        app.lookupNames().any { matchScore(title, normalizeName(it)) != null }
                    }
                }
            }
            // Lowest matchLevel first, and the stable sort keeps the source's order among ties; if
            // nothing passes the filter, the next lookup name is tried.
            val best = candidates.sortedWith(compareBy { matchLevel(it.entry.name, name) }).firstOrNull()
                ?: continue
            // Re-fetching by package name gives the fuller details listing and a screenshot
            // banner. If that call fails or finds nothing, the search hit itself is returned, so a
            // found candidate is never lost here.
            return runCatching { lookupFromSource(best.entry.packageName, sourceId) }.getOrNull() ?: best
        }
        return null
    }

    /**
     * Returns at most one hit from a text search in the "rustore" source, and only when that
     * source is enabled in preferences.
     */
    suspend fun findRuStoreCandidates(query: String): SearchHit? {
        val sharedPreferences = AppContext.context().getSharedPreferences("store_sources", Context.MODE_PRIVATE)
        val source = StoreSources.findById("rustore")
        // Same preference key and default as isSourceEnabled("rustore"); a missing source
        // definition defaults to disabled.
        if (!sharedPreferences.getBoolean("source_rustore_enabled", source?.enabledByDefault ?: false)) {
            return null
        }
        // Any failure of the search request or a missing body becomes an empty list, so the method
        // then returns null rather than throwing.
        val list = runCatching { api.search(8, 0, query, " ", "tv").body()!!.items() }.getOrDefault(emptyList())
        val normalizedQuery = FeaturedStoreResolver.normalizeName(query)
        val scored = ArrayList<kotlin.Pair<Int, AppListing>>()
        for (item in list) {
            // matchScore is symmetric: for query "vlc", the name "VLC for Android" normalizes to
            // "vlcforandroid" and scores 1, and a name with no overlap gives null and is skipped.
            val score = FeaturedStoreResolver.matchScore(FeaturedStoreResolver.normalizeName(item.name), normalizedQuery)
            if (score != null) {
                scored.add(kotlin.Pair(score, item))
            }
        }
        // Sorting ascending puts the closest match first; ties keep the search order.
        val best = scored.sortedWith(compareBy { it.first }).take(3).firstOrNull() ?: return null
        // The chosen listing is completed with version and banner data, bounded by a timeout.
        return fetchDetailsWithTimeout(best.second)
    }

    /**
     * Returns null when the response has no body.
     */
    suspend fun fetchPackageList(limit: Int, collection: String, deviceType: String): List<AppListing>? {
        val resp = api.listApps(collection, 0, limit, deviceType)
        return resp.body()?.items()
    }

    /**
     * Loads the version/file entries for appId from the named source. Each named local source
     * throws IllegalStateException when it has nothing for the id, while "rustore" and the
     * fallback path return whatever the API body holds, which may be null.
     */
    suspend fun fetchFromSource(appId: Int, forceRefresh: Boolean, abis: List<String>?, flag: Boolean, deviceType: String?, source: String?): List<AppEntry>? {
        when (source) {
            "remote-json" -> return AppContext.remoteJson().findAppByHash(appId) ?: throwUnavailable(source, appId.toString())
            "fdroid", "izzy" -> {
                val app = AppContext.repoSource().appsById[appId]
                return app?.files ?: throwUnavailable(source, appId.toString())
            }
            "github" -> return AppContext.github().getUpdateById(appId) ?: throwUnavailable(source, appId.toString())
            "apkpure" -> {
                val app = AppContext.apkPure().appsById[appId]
                return app?.downloadFiles ?: throwUnavailable(source, appId.toString())
            }
            "appteka" -> return AppContext.appteka().getScreenshotsById(appId) ?: throwUnavailable(source, appId.toString())
            "aptoide" -> return AppContext.aptoide().getVersions(appId) ?: throwUnavailable(source, appId.toString())
            "google_play" -> {
                val googlePlay = AppContext.googlePlay()
                return withContext(Dispatchers.IO) { googlePlay.appsById[appId]?.let { googlePlay.download(it) } } ?: throwUnavailable(source, appId.toString())
            }
            "videolan" -> {
                val videoLan = AppContext.videolan()
                // This source serves only one fixed appId, and only when isSupported() holds;
                // every other id, or an unsupported device, ends in throwUnavailable.
                val list = if (appId != -200000001) {
                    null
                } else if (videoLan.isSupported()) {
                    listOf(AppEntry("https://download.videolan.org/pub/videolan/vlc-android/3.7.0/VLC-Android-3.7.0-armeabi-v7a.apk", 47208378L, "68c4af175db2895b6045209ae01853c28b0fbb230c363bafc358c18de0cc88be", null, null, null, null, null).apply { videoLanInfo = videoLan })
                } else null
                return list ?: throwUnavailable(source, appId.toString())
            }
            "rustore" -> {
                return queryRuStoreApi(appId, forceRefresh, abis, flag, deviceType)
            }
            else -> {
                // Unknown source: negative ids may belong to one of the local catalogs
                if (appId < 0) {
                    // Catalogs are checked in this fixed order, and the first non-null answer is
                    // returned; when none matches, or the id is not negative, the request goes to
                    // the RuStore versions API.
                    AppContext.github().getUpdateById(appId)?.let { return it }
                    AppContext.appteka().getScreenshotsById(appId)?.let { return it }
                    AppContext.aptoide().getVersions(appId)?.let { return it }
                    AppContext.apkPure().appsById[appId]?.downloadFiles?.let { return it }
                    AppContext.repoSource().appsById[appId]?.files?.let { return it }
                }
                return queryRuStoreApi(appId, forceRefresh, abis, flag, deviceType)
            }
        }
    }

    /**
     * The details page of [packageName] from source [source] (RuStore with device type [deviceType]); with no source, the
     * first source that has it.
     */
    suspend fun fetchApp(packageName: String, deviceType: String, source: String?): AppInfo {
        // A "rustore" body of null, like a search of all sources that finds nothing, reaches the
        // throwUnavailable at the end rather than throwing here.
        val details: AppInfo? = if (source != null) {
            when (source) {
                "remote-json" -> AppContext.remoteJson().loadCatalogItem(packageName) ?: throwUnavailable(source, packageName)
                "fdroid", "izzy" -> AppContext.repoSource().details(packageName, source) ?: throwUnavailable(source, packageName)
                "github" -> AppContext.github().getUpdateByPackage(packageName) ?: throwUnavailable(source, packageName)
                "apkpure" -> AppContext.apkPure().getDetails(packageName) ?: throwUnavailable(source, packageName)
                "appteka" -> AppContext.appteka().getDetails(packageName) ?: throwUnavailable(source, packageName)
                "aptoide" -> AppContext.aptoide().loadApp(packageName) ?: throwUnavailable(source, packageName)
                "google_play" -> AppContext.googlePlay().loadStoreApp(packageName) ?: throwUnavailable(source, packageName)
                "videolan" -> AppContext.videolan().details(packageName) ?: throwUnavailable(source, packageName)
                "rustore" -> api.fetchDetails(deviceType, packageName).body()
                else -> searchAllSources(packageName, deviceType)
            }
        } else {
            searchAllSources(packageName, deviceType)
        }
        // GitHub always, Appteka only when it has no landscape screenshots
        val enrichPoster = source == "github" ||
            (source == "appteka" && details!!.screenshots.none { it.orientation.equals("LANDSCAPE", ignoreCase = true) })
        // The enricher always gets a non-null details object; when a source returns null, an
        // IllegalStateException naming the source and package is thrown instead.
        return AppContext.detailsEnricher.value.enrich(details ?: throwUnavailable(source, packageName), enrichPoster)
    }

    /**
     * Asks the sources one after another in a fixed order: remote-json, rustore, google_play,
     * aptoide, github, appteka, apkpure, fdroid, izzy. It returns the first non-null details and
     * skips disabled sources. Failures from the remote catalog and the rustore call are swallowed;
     * exceptions from the other sources propagate.
     */
    suspend fun searchAllSources(packageName: String, deviceType: String): AppInfo? {
        try {
            val details = AppContext.remoteJson().loadCatalogItem(packageName)
            if (details != null) {
                return details
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // a failing remote catalog must not stop the other sources
        }
        // Any failure here is treated as "not found" and the search moves on to the next source.
        if (isSourceEnabled("rustore")) {
            val details = runCatching { api.fetchDetails(deviceType, packageName).body() }.getOrNull()
            if (details != null) {
                return details
            }
        }
        if (isSourceEnabled("google_play")) {
            val details = AppContext.googlePlay().loadStoreApp(packageName)
            if (details != null) {
                return details
            }
        }
        if (isSourceEnabled("aptoide")) {
            val details = AppContext.aptoide().loadApp(packageName)
            if (details != null) {
                return details
            }
        }
        if (isSourceEnabled("github")) {
            val details = AppContext.github().getUpdateByPackage(packageName)
            if (details != null) {
                // Only a GitHub result is passed through the enricher here, with poster enrichment
                // on, matching fetchApp's rule for that source.
                return AppContext.detailsEnricher.value.enrich(details, true)
            }
        }
        if (isSourceEnabled("appteka")) {
            val details = AppContext.appteka().getDetails(packageName)
            if (details != null) {
                return details
            }
        }
        if (isSourceEnabled("apkpure")) {
            val details = AppContext.apkPure().getDetails(packageName)
            if (details != null) {
                return details
            }
        }
        for (source in listOf("fdroid", "izzy")) {
            if (isSourceEnabled(source)) {
                val details = AppContext.repoSource().details(packageName, source)
                if (details != null) {
                    return details
                }
            }
        }
        // Last resort: the RuStore details API is asked even when that source is disabled, and its
        // errors are not caught.
        return api.fetchDetails(deviceType, packageName).body()
    }

    /**
     * The rating of [packageName]: [cached] while it is in range and not Emotn's, else the first
     * in-range rating of the enabled stores that rate apps, else [cached] when it is in range.
     */
    suspend fun loadRating(packageName: String, cached: StoreRating?): StoreRating? = coroutineScope {
        // The range check is inclusive, so 0.1 and 5.0 pass while 0.0 is rejected. A cached rating
        // from the named source is never returned early and is always re-fetched.
        if (cached != null && cached.sourceName != "Emotn" && cached.average in 0.1f..5.0f) return@coroutineScope cached
        // Ratings are requested in parallel, and a failure in one store becomes null instead of
        // cancelling the others.
        val requests = listOf("rustore", "google_play", "aptoide", "apkpure", "appteka").filter { isSourceEnabled(it) }.map {
            async { runCatching { lookupRating(packageName, it) }.getOrNull() }
        }
        // first answer with a rating in range wins, else the cached one if still valid
        requests.awaitAll().firstOrNull { it != null && it.average in 0.1f..5.0f }
            ?: cached?.takeIf { it.average in 0.1f..5.0f }
    }

    /**
     * Only the five store ids from loadRating reach this; the else branch serves "appteka".
     */
    private suspend fun lookupRating(packageName: String, store: String): StoreRating? = when (store) {
        "rustore" -> api.fetchDetails("tv", packageName).body()?.rating
        "google_play" -> AppContext.googlePlay().loadStoreApp(packageName)?.rating
        "aptoide" -> AppContext.aptoide().loadApp(packageName)?.rating
        "apkpure" -> AppContext.apkPure().getDetails(packageName)?.rating
        else -> AppContext.appteka().getDetails(packageName)?.rating
    }

    suspend fun fetchDetails(packageName: String): AppInfo? {
        return api.fetchInfo(packageName).body()
    }

    suspend fun fetchListings(packageNames: List<String>): List<AppListing>? {
        return api.fetchBatch(BatchRequest(packageNames)).body()?.items()
    }

    /**
     * All enabled sources, or only the one matching sourceId, are searched in parallel, and their
     * hits are concatenated in the enabled-source order. Because the scope is shared, an exception
     * from one source's search propagates and cancels the rest.
     */
    suspend fun searchSources(query: String, sourceId: String? = null): List<SearchHit> = coroutineScope {
        StoreSources.getEnabledSources(AppContext.context())
                        .filter { sourceId == null || it.id == sourceId }
            .map { source -> async { fetchSourceCandidates(query, source.id) } }
            .awaitAll()
            .flatten()
    }

    /**
     * Several sources are capped at 8 results; GitHub, Aptoide and the rustore path give at most
     * one hit; an unknown source id gives none.
     */
    suspend fun fetchSourceCandidates(query: String, sourceId: String): List<SearchHit> {
        return when (sourceId) {
            "fdroid", "izzy" -> AppContext.repoSource().searchAsync(sourceId, query, 8).map { SearchHit(it, it.iconUrl) }
            "github" -> AppContext.github().findAppByName(query)?.let { listOf(it) } ?: emptyList()
            "apkpure" -> AppContext.apkPure().getSearchIcons(query, 8)
            "appteka" -> AppContext.appteka().getSearchItems(query, 8)
            "aptoide" -> AppContext.aptoide().searchWithImage(query)?.let { listOf(it) } ?: emptyList()
            "google_play" -> AppContext.googlePlay().searchStoreApps(query, 8)
            "videolan" -> AppContext.videolan().search(query).map { wrapCandidate(it) }
            "rustore" -> findRuStoreCandidates(query)?.let { listOf(it) } ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * Turns the source's details page for one package into a search hit, or returns null when the
     * source does not have the package or the id is unknown.
     */
    suspend fun lookupFromSource(packageName: String, sourceId: String): SearchHit? {
        val details: AppInfo? = when (sourceId) {
            "remote-json" -> AppContext.remoteJson().loadCatalogItem(packageName)
            "fdroid", "izzy" -> AppContext.repoSource().details(packageName, sourceId)
            "github" -> AppContext.github().getUpdateByPackage(packageName)
            "apkpure" -> AppContext.apkPure().getDetails(packageName)
            "appteka" -> AppContext.appteka().getDetails(packageName)
            "aptoide" -> AppContext.aptoide().loadApp(packageName)
            "google_play" -> AppContext.googlePlay().loadStoreApp(packageName)
            "videolan" -> AppContext.videolan().details(packageName)
            "rustore" -> api.fetchDetails("tv", packageName).body()
            else -> null
        }
        if (details == null) {
            return null
        }
        // The banner is the best screenshot chosen by pickBest and falls back to the icon when no
        // screenshot has a non-blank URL.
        return SearchHit(
            AppListing(details.id, details.name, details.packageName, details.iconUrl, details.versionCode, details.versionName, details.minSdk, sourceId, StoreSources.getDisplayName(sourceId)),
            pickBest(details.screenshots) ?: details.iconUrl
        )
    }

    /**
     * Builds a hit for a rustore listing. The details call is bounded to 3.5 seconds, and a
     * timeout or error leaves the relabelled listing with no banner instead of failing.
     */
    suspend fun fetchDetailsWithTimeout(item: AppListing): SearchHit {
        var bannerUrl: String? = null
        var entry = AppListing.copyOf(item, null, null, 0L, null, "RuStore TV", 127)
        val details = runCatching {
            // withTimeoutOrNull returns null on timeout, and runCatching turns request errors into
            // null; both paths skip the version and banner update.
            withTimeoutOrNull(3500L) { api.fetchDetails("tv", entry.packageName).body() }
        }.getOrNull()
        if (details != null) {
            entry = AppListing.copyOf(entry, null, null, details.versionCode, details.versionName, null, 463)
            bannerUrl = pickBest(details.screenshots)
        }
        return SearchHit(entry, bannerUrl)
    }

    /**
     * The catalog path of the details load: the first of the featured catalog's sources for
     * [query]'s app (CatalogSources) that has one of its package names, with that build's files
     * for [abis]; null when none has it.
     */
    suspend fun searchCatalog(query: String, forceRefresh: Boolean, abis: List<String>, locale: String): CatalogEntry? {
        // An unknown query id means there is no catalog descriptor and nothing to load.
        val descriptor = CatalogSources.findById(query) ?: return null
        val loader = StoreSourceLoader(this, locale, forceRefresh, abis)
        // The first attempt a source answers wins; a source that throws ends the search.
        val resolved = CatalogSources.attempts(descriptor, query).firstNotNullOfOrNull { attempt ->
            loader.load(attempt)?.let { ResolvedCaseStorePayload(descriptor, attempt, it) }
        } ?: return null
        // The payload is used as a CatalogEntry, tagged with the package name of the attempt that
        // matched.
        return (resolved.payload as CatalogEntry).copy(resolvedPackageName = resolved.attempt.packageName)
    }

    /**
     * Returns the resolved hits and a flag that is true only when every candidate resolved. For
     * example, if three candidates yield one hit and one null, the flag is false even though a hit
     * came back.
     */
    suspend fun collectFeaturedItems(excludedId: String, limit: Int): Pair<List<SearchHit>, Boolean> {
        val apps = FeaturedCatalog.load(AppContext.context()).apps ?: emptyList()
        // Apps with an identity come first. take runs before distinctBy, so duplicate ids can
        // leave fewer than limit candidates. For example, with limit = 3 and two of the first three
        // sharing an id, only 2 remain.
        val candidates = apps.asSequence()
            .filter { !it.isVideoOnly() }
            .filter { it.id != excludedId }
            .sortedWith(compareBy<FeaturedCatalogApp> { it.identity == null })
            .take(limit)
            .distinctBy { it.id }
            .toList()
        val result = ArrayList<SearchHit>()
        // Stays true only if every candidate could be resolved
        var complete = true
        for (app in candidates) {
            val hit = resolveItem(app)
            if (hit == null) {
                complete = false
            } else if (result.none { it.entry.packageName == hit.entry.packageName }) {
                result.add(hit)
            }
        }
        return Pair(result, complete)
    }

    /**
     * Any result other than Found, such as Unresolved or Unavailable, becomes null.
     */
    suspend fun resolveItem(app: FeaturedCatalogApp): SearchHit? {
        return (lookupFeaturedItem(app) as? FeaturedLookup.Found<*>)?.item as SearchHit?
    }

    /**
     * Tries each enabled source until one returns an app whose minSdk this device meets. Found
     * wins at once; otherwise the result is Unresolved if any source could not give a clear
     * answer, and Unavailable only if every source confirmed absence or offered only incompatible
     * builds.
     */
    suspend fun lookupFeaturedItem(app: FeaturedCatalogApp): FeaturedLookup<SearchHit> {
        if (app.isVideoOnly()) {
            return FeaturedLookup.Unavailable
        }
        val enabledSources = StoreSources.getEnabledSources(AppContext.context())
        val sourceHints = app.sourceHints
        // Keyed by id so hints can be matched to enabled sources; hints naming a disabled or
        // unknown source are ignored.
        val sourcesById = LinkedHashMap<String, SourceSetting>()
        val iterator = enabledSources.iterator()
        while (iterator.hasNext()) {
            val source = iterator.next()
            sourcesById.put(source.id, source)
        }
        val hintedSources = ArrayList<SourceSetting>()
        for (hint in sourceHints ?: emptyList()) {
            val source = sourcesById.get(hint)
            if (source != null) {
                hintedSources.add(source)
            }
        }
        // Repeated hints collapse to their first occurrence, keeping hint order; e.g. hints
        // [aptoide, github, aptoide] give [aptoide, github].
        val seenIds = HashSet<String>()
        val distinctHinted = ArrayList<SourceSetting>()
        val hintIterator = hintedSources.iterator()
        while (hintIterator.hasNext()) {
            val source = hintIterator.next()
            if (seenIds.add(source.id)) {
                distinctHinted.add(source)
            }
        }
        val hintedIds = LinkedHashSet<String>()
        val distinctIterator = distinctHinted.iterator()
        while (distinctIterator.hasNext()) {
            hintedIds.add(distinctIterator.next().id)
        }
        // Enabled sources not named by any hint keep their enabled order.
        val unhinted = ArrayList<SourceSetting>()
        val enabledIterator = enabledSources.iterator()
        while (enabledIterator.hasNext()) {
            val source = enabledIterator.next()
            if (!hintedIds.contains(source.id)) {
                unhinted.add(source)
            }
        }
        var unresolved = false
        // Unhinted sources are tried first and hinted ones after them, each group in its own
        // order.
        val orderedIterator = (unhinted + distinctHinted).iterator()
        while (orderedIterator.hasNext()) {
            val source = orderedIterator.next()
            // Per-source time budgets in milliseconds; slower sources get longer before the
            // attempt is given up.
            val timeoutMs = when (source.id) {
                "google_play" -> 12000L
                "fdroid", "izzy" -> 20000L
                else -> 8000L
            }
            val lookup = lookupFeaturedSource(
                timeoutMs,
                // Only a source's own word that the app is not there confirms it absent.
                { e: Exception -> e is LookupException && e.reason == LookupStatus.UNAVAILABLE },
                { reason: FeaturedAttemptReason ->
                    Log.i("GreenLineFeatured", featuredAttemptLog(app.id, source.id, reason))
                },
                { resolveApp(app, source.id) }
            )
            when (lookup) {
                // An unclear outcome is remembered but does not stop the loop, so later sources
                // still get a chance.
                FeaturedLookup.Unresolved -> unresolved = true
                FeaturedLookup.Unavailable -> {}
                is FeaturedLookup.Found<*> -> {
                    val item = lookup.item as SearchHit
                    val entry = item.entry
                    val bannerUrl = item.bannerUrl
                    // A minSdk of zero or below counts as unknown and is accepted; e.g. minSdk 26
                    // on a device with SDK 25 is rejected, logged as an incompatible candidate,
                    // and the next source is tried.
                    if (entry.minSdk <= 0 || entry.minSdk <= Build.VERSION.SDK_INT) {
                        // Editorial title, icon and poster override what the source returned
                        val title = app.displayTitle().takeUnless { it.isBlank() }
                        val iconUrl = app.media?.iconUrl?.takeUnless { it.isBlank() }
                        val posterUrl = app.media?.posterUrl?.takeUnless { it.isBlank() }
                        // The poster is the editorial poster, else the source banner if it differs
                        // from the icon. The fallback image stays the item's own when there is no
                        // editorial poster, and otherwise becomes the source banner so that image
                        // is still kept.
                        val hit = SearchHit.copyOf(
                            item,
                            AppListing.copyOf(entry, title ?: entry.name, iconUrl ?: entry.iconUrl, 0L, null, null, 501),
                            posterUrl ?: if (bannerUrl != null && bannerUrl != entry.iconUrl) bannerUrl else null,
                            if (posterUrl == null) item.fallbackImageUrl else bannerUrl,
                            null, null, posterUrl != null, false, false, false, null, null, 2008
                        )
                        return FeaturedLookup.Found(hit)
                    }
                    Log.i("GreenLineFeatured",
                        featuredAttemptLog(app.id, source.id, FeaturedAttemptReason.INCOMPATIBLE_CANDIDATE)
                    )
                }
            }
        }
        // Reached only when no source gave a compatible hit.
        return if (unresolved) FeaturedLookup.Unresolved else FeaturedLookup.Unavailable
    }

    /**
     * The request carries the device's screen density and SDK level along with the ABIs, so the
     * API can pick matching builds.
     */
    suspend fun queryRuStoreApi(appId: Int, forceRefresh: Boolean, abis: List<String>?, flag: Boolean, deviceType: String?): List<AppEntry>? {
        val args = AppVersionsArgs(appId, forceRefresh, AppContext.context().getResources().getDisplayMetrics().densityDpi, Build.VERSION.SDK_INT, flag, abis)
        return api.fetchVersions(deviceType, args).body()
    }

    /**
     * Searches the RuStore API and relabels each listing with that source's display name.
     */
    suspend fun fetchFeaturedList(limit: Int, query: String, deviceType: String?): List<AppListing> {
        val resp = api.search(limit, 0, query, " ", deviceType)
        return resp.body()!!.items().map {
            AppListing.copyOf(it, null, null, 0L, null, StoreSources.getDisplayName("rustore"), 127)
        }
    }

    companion object {
        /**
         * Reads the "source_<id>_enabled" preference each time it is called, defaulting to the
         * source's enabledByDefault, or to false when the id is unknown.
         */
        fun isSourceEnabled(key: String): Boolean {
            val sharedPreferences = AppContext.context().getSharedPreferences("store_sources", Context.MODE_PRIVATE)
            val source = StoreSources.findById(key)
            return sharedPreferences.getBoolean("source_" + key + "_enabled", source?.enabledByDefault ?: false)
        }

        /**
         * The Nothing return type lets callers write it after an elvis operator; the message
         * includes the source and the given id or package.
         */
        fun throwUnavailable(source: String?, version: String): Nothing {
            throw IllegalStateException("\u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a " + source + ": \u0432\u0435\u0440\u0441\u0438\u044f " + version + " \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430")
        }

        /**
         * Copies the identifying and version fields of a details page into a result tagged with
         * the given source id and name.
         */
        fun buildEntry(details: AppInfo, sourceId: String, sourceName: String): AppResult {
            return AppResult(sourceId, sourceName, details.packageName, details.name, details.versionName, details.iconUrl, details.id, details.versionCode)
        }

        /**
         * Landscape entries sort before the rest (false before true), and ties sort by URL, so the
         * choice is deterministic; e.g. portrait "a" and landscape "z" give "z". An empty list, or
         * one with only blank URLs, gives null.
         */
        fun pickBest(list: List<MediaEntry>): String? {
            return list.asSequence()
                .filter { it.url.isNotBlank() }
                .sortedWith(compareBy<MediaEntry>(
                    { !it.orientation.equals("LANDSCAPE", ignoreCase = true) },
                    { it.url }))
                .firstOrNull()
                ?.url
        }

        /**
         * A blank icon URL yields a hit with no banner instead of a blank one.
         */
        fun wrapCandidate(entry: AppListing): SearchHit {
            return SearchHit(entry, if (entry.iconUrl.isBlank()) null else entry.iconUrl)
        }

        /**
         * Ranks how well a store name fits a query, lower is better. For example, query "Kodi"
         * against "Kodi for Android TV" gives "kodiforandroidtv", which starts with "kodi" and
         * contains "androidtv", so it ranks 1. An exact match ranks 0, a plain prefix 2, a
         * substring 3, and anything else 4.
         */
        fun matchLevel(storeName: String, query: String): Int {
            val normalizedName = normalizeName(storeName)
            val normalizedQuery = normalizeName(query)
            return if (normalizedName == normalizedQuery) 0
            else if (normalizedName.startsWith(normalizedQuery) &&
                (normalizedName.contains("androidtv") || normalizedName.contains("\u0434\u043b\u044f\u0442\u0432"))) 1
            else if (normalizedName.startsWith(normalizedQuery)) 2
            else if (normalizedName.contains(normalizedQuery)) 3
            else 4
        }

        /**
         * A hit qualifies only with a non-blank banner; a banner already in shownBanners is still
         * allowed when the hit has a poster.
         */
        fun isAllowedCandidate(shownBanners: Set<String>, hit: SearchHit): Boolean {
            val banner = hit.bannerUrl
            return banner != null && !banner.isBlank() && (hit.hasPoster || !shownBanners.contains(hit.bannerUrl))
        }

        /**
         * Symmetric in a and b: 0 for equal, 1 when either is a prefix of the other, 2 when either
         * contains the other, null when they share neither.
         */
        fun matchScore(a: String, b: String): Int? {
            return if (a == b) 0
            else if (a.startsWith(b) || b.startsWith(a)) 1
            else if (a.contains(b) || b.contains(a)) 2
            else null
        }

        /**
         * Lowercases with the root locale and removes every run of characters that are neither
         * letters nor digits, e.g. "Kodi TV!" becomes "koditv"; the pattern is compiled on each
         * call.
         */
        fun normalizeName(name: String): String {
            val matcher = Pattern.compile("[^\\p{L}\\p{N}]+").matcher(name.lowercase(Locale.ROOT))
            return matcher.replaceAll("")
        }
    }
}
