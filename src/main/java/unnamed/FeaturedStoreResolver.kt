package unnamed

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
    val api: StoreApi = ApiFactory.create()
    val guard = Mutex()

    internal suspend fun resolveCatalog(file: FeaturedCatalogFile, cv: (SearchHit) -> Unit): FeaturedResolution<SearchHit> {
        val apps = file.apps ?: emptyList()
        // Apps with source hints are resolved first, because false sorts before true.
        return resolveFeaturedBatch(
            apps.asSequence()
                .filter { !it.isVideoOnly() }
                .sortedWith(compareBy<FeaturedCatalogApp> { it.sourceHints.isNullOrEmpty() })
                .toList()
                .take(Integer.MAX_VALUE),
            cv,
            { app: FeaturedCatalogApp -> lookupFeaturedItem(app) }
        )
    }

    suspend fun resolveApp(app: FeaturedCatalogApp, s: String): SearchHit? {
        // Known package names are tried first, directly in the given source
        val packageNames = app.identity?.packageNames ?: emptyList()
        for (s1 in packageNames) {
            val fa = try {
                lookupFromSource(s1, s)
            } catch (e: HttpException) {
                // A 404 means the package is not in this source, so the next package name is
                // tried. Any other HTTP error propagates.
                if (e.code() != 404) throw e
                null
            } catch (ci2: ApiException) {
                // This relies on the declaration order of the reason enum. Reordering its
                // constants silently changes which failures skip to the next package name and
                // which propagate.
                when (ci2.type.ordinal) {
                    0, 1 -> null
                    2 -> throw ci2
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            if (fa != null) return fa
        }
        // Otherwise search the source by name and keep only hits that fit the app's identity
        for (name in app.lookupNames()) {
            val candidates = fetchSourceCandidates(name, s).filter { hit ->
                val packageName = hit.entry.packageName
                // Blocked package names are rejected even when they also appear in the expected
                // list.
                if ((app.identity?.blockedPackageNames ?: emptyList()).contains(packageName)) {
                    false
                } else {
                    val expected = app.identity?.packageNames ?: emptyList()
                    // With known package names, only exact package matches pass. Without them, the
                    // title must loosely match one of the app's lookup names.
                    if (expected.isNotEmpty()) {
                        expected.contains(packageName)
                    } else {
                        val title = normalizeName(hit.entry.name)
                        app.lookupNames().any { matchScore(title, normalizeName(it)) != null }
                    }
                }
            }
            // The lowest matchLevel wins. The sort is stable, so ties keep the source's own order.
            val best = candidates.sortedWith(compareBy { matchLevel(it.entry.name, name) }).firstOrNull()
                ?: continue
            // If the full lookup fails or returns nothing, the search hit itself is returned.
            return runCatching { lookupFromSource(best.entry.packageName, s) }.getOrNull() ?: best
        }
        return null
    }

    suspend fun findRuStoreCandidates(f: String): SearchHit? {
        val sharedPreferences = AppContext.context().getSharedPreferences("store_sources", 0)
        val az1 = StoreSources.findById("rustore")
        // With RuStore disabled, no request is made.
        if (!sharedPreferences.getBoolean("source_rustore_enabled", az1?.enabledByDefault ?: false)) {
            return null
        }
        // Any search failure is treated as no results.
        val list = runCatching { api.search(8, 0, f, " ", "tv").body()!!.items() }.getOrDefault(emptyList())
        val s = FeaturedStoreResolver.normalizeName(f)
        val list1 = ArrayList<kotlin.Pair<Int, CatalogEntry2>>()
        for (lo in list) {
            val number = FeaturedStoreResolver.matchScore(FeaturedStoreResolver.normalizeName(lo.name), s)
            if (number != null) {
                list1.add(kotlin.Pair(number, lo))
            }
        }
        // The lowest score wins, and ties keep the API's order.
        val best = list1.sortedWith(compareBy { it.first }).take(3).firstOrNull() ?: return null
        return fetchDetailsWithTimeout(best.second)
    }

    suspend fun fetchPackageList(i: Int, f: String, s1: String): List<CatalogEntry2>? {
        val resp = api.listApps(f, 0, i, s1)
        return resp.body()?.items()
    }

    suspend fun fetchFromSource(f: Int, g: Boolean, i: List<String>?, h: Boolean, j: String?, k: String?): List<AppEntry>? {
        when (k) {
            "remote-json" -> return AppContext.remoteJson().findAppByHash(f) ?: throwUnavailable(k, f.toString())
            "fdroid", "izzy" -> {
                val ag = AppContext.repoSource().appsById[f]
                return ag?.files ?: throwUnavailable(k, f.toString())
            }
            "github" -> return AppContext.github().getUpdateById(f) ?: throwUnavailable(k, f.toString())
            "apkpure" -> {
                val xf = AppContext.apkPure().appsById[f]
                return xf?.downloadFiles ?: throwUnavailable(k, f.toString())
            }
            "appteka" -> return AppContext.appteka().getScreenshotsById(f) ?: throwUnavailable(k, f.toString())
            "aptoide" -> return AppContext.aptoide().getVersions(f) ?: throwUnavailable(k, f.toString())
            "google_play" -> {
                val googlePlay = AppContext.googlePlay()
                // The Google Play version lookup runs on the IO dispatcher.
                return withContext(Dispatchers.IO) { googlePlay.appsById[f]?.let { googlePlay.download(it) } } ?: throwUnavailable(k, f.toString())
            }
            "videolan" -> {
                val qi = AppContext.videolan()
                // Only this one id has a fixed build, and only when the device supports it. Every
                // other id reaches throwUnavailable.
                val list = if (f != -200000001) {
                    null
                } else if (qi.isSupported()) {
                    listOf(AppEntry("https://download.videolan.org/pub/videolan/vlc-android/3.7.0/VLC-Android-3.7.0-armeabi-v7a.apk", 47208378L, "68c4af175db2895b6045209ae01853c28b0fbb230c363bafc358c18de0cc88be", null, null, null, null, null).apply { videoLanInfo = qi })
                } else null
                return list ?: throwUnavailable(k, f.toString())
            }
            "rustore" -> {
                // A null from the RuStore API is returned as is, without throwUnavailable.
                val loQueryRuStoreApi = queryRuStoreApi(f, g, i, h, j)
                return loQueryRuStoreApi
            }
            else -> {
                // Unknown source: negative ids may belong to one of the local catalogs
                if (f < 0) {
                    AppContext.github().getUpdateById(f)?.let { return it }
                    AppContext.appteka().getScreenshotsById(f)?.let { return it }
                    AppContext.aptoide().getVersions(f)?.let { return it }
                    AppContext.apkPure().appsById[f]?.downloadFiles?.let { return it }
                    AppContext.repoSource().appsById[f]?.files?.let { return it }
                }
                return queryRuStoreApi(f, g, i, h, j)
            }
        }
    }

    /**
     * The details page of [f] from source [g] (RuStore with device type [s]); with no source, the
     * first source that has it.
     */
    suspend fun fetchApp(f: String, s: String, g: String?): AppInfo2 {
        val u: AppInfo2? = if (g != null) {
            when (g) {
                "remote-json" -> AppContext.remoteJson().loadCatalogItem(f) ?: throwUnavailable(g, f)
                "fdroid", "izzy" -> AppContext.repoSource().details(f, g) ?: throwUnavailable(g, f)
                "github" -> AppContext.github().getUpdateByPackage(f) ?: throwUnavailable(g, f)
                "apkpure" -> AppContext.apkPure().getDetails(f) ?: throwUnavailable(g, f)
                "appteka" -> AppContext.appteka().getDetails(f) ?: throwUnavailable(g, f)
                "aptoide" -> AppContext.aptoide().loadApp(f) ?: throwUnavailable(g, f)
                "google_play" -> AppContext.googlePlay().loadStoreApp(f) ?: throwUnavailable(g, f)
                "videolan" -> AppContext.videolan().details(f) ?: throwUnavailable(g, f)
                "rustore" -> api.fetchDetails(s, f).body()
                else -> searchAllSources(f, s)
            }
        } else {
            searchAllSources(f, s)
        }
        // GitHub always, Appteka only when it has no landscape screenshots
        val z = g == "github" ||
            (g == "appteka" && u!!.screenshots.none { it.orientation.equals("LANDSCAPE", ignoreCase = true) })
        return AppContext.detailsEnricher.value.enrich(u ?: throwUnavailable(g, f), z)
    }

    suspend fun searchAllSources(f: String, s: String): AppInfo2? {
        try {
            val u1 = AppContext.remoteJson().loadCatalogItem(f)
            if (u1 != null) {
                return u1
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate, not be swallowed with the other failures.
            throw e
        } catch (e: Exception) {
            // a failing remote catalog must not stop the other sources
        }
        // Sources are tried in this fixed order and the first non-null detail wins.
        if (isSourceEnabled("rustore")) {
            val u1 = runCatching { api.fetchDetails(s, f).body() }.getOrNull()
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("google_play")) {
            val u1 = AppContext.googlePlay().loadStoreApp(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("aptoide")) {
            val u1 = AppContext.aptoide().loadApp(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("github")) {
            val u1 = AppContext.github().getUpdateByPackage(f)
            if (u1 != null) {
                // Only a GitHub result is enriched on this path.
                return AppContext.detailsEnricher.value.enrich(u1, true)
            }
        }
        if (isSourceEnabled("appteka")) {
            val u1 = AppContext.appteka().getDetails(f)
            if (u1 != null) {
                return u1
            }
        }
        if (isSourceEnabled("apkpure")) {
            val u1 = AppContext.apkPure().getDetails(f)
            if (u1 != null) {
                return u1
            }
        }
        for (source in listOf("fdroid", "izzy")) {
            if (isSourceEnabled(source)) {
                val u = AppContext.repoSource().details(f, source)
                if (u != null) {
                    return u
                }
            }
        }
        // The last attempt goes to the RuStore API whatever the setting. Unlike the earlier call,
        // its failure propagates.
        return api.fetchDetails(s, f).body()
    }

    /**
     * The rating of [packageName]: [cached] while it is in range and not Emotn's, else the first
     * in-range rating of the enabled stores that rate apps, else [cached] when it is in range.
     */
    suspend fun loadRating(packageName: String, cached: Rating2?): Rating2? = coroutineScope {
        if (cached != null && cached.sourceName != "Emotn" && cached.average in 0.1f..5.0f) return@coroutineScope cached
        val requests = listOf("rustore", "google_play", "aptoide", "apkpure", "appteka").filter { isSourceEnabled(it) }.map {
            async { runCatching { lookupRating(packageName, it) }.getOrNull() }
        }
        // first answer with a rating in range wins, else the cached one if still valid
        requests.awaitAll().firstOrNull { it != null && it.average in 0.1f..5.0f }
            ?: cached?.takeIf { it.average in 0.1f..5.0f }
    }

    private suspend fun lookupRating(packageName: String, store: String): Rating2? = when (store) {
        "rustore" -> api.fetchDetails("tv", packageName).body()?.rating
        "google_play" -> AppContext.googlePlay().loadStoreApp(packageName)?.rating
        "aptoide" -> AppContext.aptoide().loadApp(packageName)?.rating
        "apkpure" -> AppContext.apkPure().getDetails(packageName)?.rating
        else -> AppContext.appteka().getDetails(packageName)?.rating
    }

    suspend fun fetchDetails(s: String): AppInfo2? {
        return api.fetchInfo(s).body()
    }

    suspend fun fetchListings(list: List<String>): List<CatalogEntry2>? {
        return api.fetchBatch(BatchRequest(list)).body()?.items()
    }

    suspend fun searchSources(s: String, s1: String? = null): List<SearchHit> = coroutineScope {
        // One concurrent search runs per enabled source. If one search fails, the whole call fails
        // and the others are cancelled.
        StoreSources.getEnabledSources(AppContext.context())
            .map { it as SourceSetting }
            .filter { s1 == null || it.id == s1 }
            .map { source -> async { fetchSourceCandidates(s, source.id) } }
            .awaitAll()
            .flatten()
    }

    suspend fun fetchSourceCandidates(f: String, g: String): List<SearchHit> {
        return when (g) {
            "fdroid", "izzy" -> AppContext.repoSource().searchAsync(g, f, 8).map { SearchHit(it, it.iconUrl) }
            "github" -> AppContext.github().findAppByName(f)?.let { listOf(it) } ?: emptyList()
            "apkpure" -> AppContext.apkPure().getSearchIcons(f, 8)
            "appteka" -> AppContext.appteka().getSearchItems(f, 8)
            "aptoide" -> AppContext.aptoide().searchWithImage(f)?.let { listOf(it) } ?: emptyList()
            "google_play" -> AppContext.googlePlay().searchStoreApps(f, 8)
            "videolan" -> AppContext.videolan().search(f).map { wrapCandidate(it) }
            "rustore" -> findRuStoreCandidates(f)?.let { listOf(it) } ?: emptyList()
            else -> emptyList()
        }
    }

    suspend fun lookupFromSource(s: String, f: String): SearchHit? {
        val u: AppInfo2? = when (f) {
            "remote-json" -> AppContext.remoteJson().loadCatalogItem(s)
            "fdroid", "izzy" -> AppContext.repoSource().details(s, f)
            "github" -> AppContext.github().getUpdateByPackage(s)
            "apkpure" -> AppContext.apkPure().getDetails(s)
            "appteka" -> AppContext.appteka().getDetails(s)
            "aptoide" -> AppContext.aptoide().loadApp(s)
            "google_play" -> AppContext.googlePlay().loadStoreApp(s)
            "videolan" -> AppContext.videolan().details(s)
            "rustore" -> api.fetchDetails("tv", s).body()
            else -> null
        }
        // An unknown source key also ends up here.
        if (u == null) {
            return null
        }
        return SearchHit(
            CatalogEntry2(u.id, u.name, u.packageName, u.iconUrl, u.versionCode, u.versionName, u.minSdk, f, StoreSources.getDisplayName(f)),
            pickBest(u.screenshots) ?: u.iconUrl
        )
    }

    suspend fun fetchDetailsWithTimeout(lo: CatalogEntry2): SearchHit {
        var s2: String? = null
        var entry = CatalogEntry2.copyOf(lo, null, null, 0L, null, "RuStore TV", 127)
        val u = runCatching {
            // After 3.5 seconds, or on any failure, the entry keeps no size or version and the
            // banner stays null.
            withTimeoutOrNull(3500L) { api.fetchDetails("tv", entry.packageName).body() }
        }.getOrNull()
        if (u != null) {
            entry = CatalogEntry2.copyOf(entry, null, null, u.versionCode, u.versionName, null, 463)
            s2 = pickBest(u.screenshots)
        }
        return SearchHit(entry, s2)
    }

    /**
     * The catalog path of the details load: the first of the featured catalog's sources for
     * [query]'s app (CatalogSources) that has one of its package names, with that build's files
     * for [abis]; null when none has it.
     */
    suspend fun searchCatalog(query: String, forceRefresh: Boolean, abis: List<String>, locale: String): CatalogEntry? {
        val descriptor = CatalogSources.findById(query) ?: return null
        val loader = StoreSourceLoader(this, locale, forceRefresh, abis)
        // The first attempt a source answers wins; a source that throws ends the search.
        val yf = CatalogSources.attempts(descriptor, query).firstNotNullOfOrNull { attempt ->
            loader.load(attempt)?.let { ResolvedCaseStorePayload(descriptor, attempt, it) }
        } ?: return null
        return (yf.payload as CatalogEntry).copy(resolvedPackageName = yf.attempt.packageName)
    }

    suspend fun collectFeaturedItems(s: String, i: Int): Pair<List<SearchHit>, Boolean> {
        val apps = FeaturedCatalog.load(AppContext.context()).apps ?: emptyList()
        // Apps with an identity come first. take runs before distinctBy, so duplicate ids can
        // leave fewer than i candidates. For example, with i = 3 and two of the first three
        // sharing an id, only 2 remain.
        val candidates = apps.asSequence()
            .filter { !it.isVideoOnly() }
            .filter { it.id != s }
            .sortedWith(compareBy<FeaturedCatalogApp> { it.identity == null })
            .take(i)
            .distinctBy { it.id }
            .toList()
        val result = ArrayList<SearchHit>()
        // Stays true only if every candidate could be resolved
        var complete = true
        for (app in candidates) {
            val fa = resolveItem(app)
            // Any unresolved candidate clears complete. A duplicate package name is dropped
            // without affecting it.
            if (fa == null) {
                complete = false
            } else if (result.none { it.entry.packageName == fa.entry.packageName }) {
                result.add(fa)
            }
        }
        return Pair(result, complete)
    }

    suspend fun resolveItem(app: FeaturedCatalogApp): SearchHit? {
        // Any outcome other than Found becomes null.
        return (lookupFeaturedItem(app) as? FeaturedLookup.Found<*>)?.item as SearchHit?
    }

    suspend fun lookupFeaturedItem(app: FeaturedCatalogApp): FeaturedLookup<SearchHit> {
        // Video-only apps are never looked up in any source.
        if (app.isVideoOnly()) {
            return FeaturedLookup.Unavailable
        }
        val queryRuStoreApiSources = StoreSources.getEnabledSources(AppContext.context())
        val sourceHints = app.sourceHints
        val mapSources = LinkedHashMap<String, SourceSetting>()
        val iterator = queryRuStoreApiSources.iterator()
        while (iterator.hasNext()) {
            val obj = iterator.next()
            val key = (obj as SourceSetting).id
            mapSources.put(key, obj)
        }
        val list = ArrayList<SourceSetting>()
        // Hints naming disabled or unknown sources are dropped here.
        for (s in sourceHints ?: emptyList()) {
            val az1 = mapSources.get(s)
            if (az1 != null) {
                list.add(az1)
            }
        }
        val collection = HashSet<String>()
        val list2 = ArrayList<SourceSetting>()
        val iterator3 = list.iterator()
        while (iterator3.hasNext()) {
            val obj2 = iterator3.next()
            // A hint repeated in sourceHints is kept once, at its first position.
            if (collection.add((obj2 as SourceSetting).id)) {
                list2.add(obj2)
            }
        }
        val mutableSet = LinkedHashSet<String>()
        val iterator5 = list2.iterator()
        while (iterator5.hasNext()) {
            mutableSet.add((iterator5.next() as SourceSetting).id)
        }
        val list3 = ArrayList<SourceSetting>()
        val iterator6 = queryRuStoreApiSources.iterator()
        while (iterator6.hasNext()) {
            val obj3 = iterator6.next()
            if (!mutableSet.contains((obj3 as SourceSetting).id)) {
                list3.add(obj3)
            }
        }
        var unresolved = false
        // Sources without a hint run first, in enabled order, and the hinted sources run last, in
        // hint order. Reordering this concatenation changes which source wins when several can
        // resolve the app.
        val iterator7 = (list3 + list2).iterator()
        while (iterator7.hasNext()) {
            val az = iterator7.next()
            // Per-source limit passed to lookupFeaturedSource. Google Play and the F-Droid style
            // repos get more than the others.
            val l = when (az.id) {
                "google_play" -> 12000L
                "fdroid", "izzy" -> 20000L
                else -> 8000L
            }
            val lookup = lookupFeaturedSource(
                l,
                // Only a source's own word that the app is not there confirms it absent.
                { e: Exception -> e is LookupException && e.reason == LookupStatus.UNAVAILABLE },
                { reason: FeaturedAttemptReason ->
                    Log.i("GreenLineFeatured", featuredAttemptLog(app.id, az.id, reason))
                },
                { resolveApp(app, az.id) }
            )
            // Unresolved only marks that some source could not decide. The loop goes on, and the
            // first compatible Found still wins.
            when (lookup) {
                FeaturedLookup.Unresolved -> unresolved = true
                FeaturedLookup.Unavailable -> {}
                is FeaturedLookup.Found<*> -> {
                    val item = lookup.item as SearchHit
                    val a = item.entry
                    val b = item.bannerUrl
                    // A minSdk of zero or less counts as unknown and is accepted. A candidate
                    // needing a newer SDK is logged below and the next source is tried.
                    if (a.minSdk <= 0 || a.minSdk <= Build.VERSION.SDK_INT) {
                        // Editorial title, icon and poster override what the source returned
                        val s = app.displayTitle().takeUnless { it.isBlank() }
                        val iconUrl = app.media?.iconUrl?.takeUnless { it.isBlank() }
                        val posterUrl = app.media?.posterUrl?.takeUnless { it.isBlank() }
                        val fa = SearchHit.copyOf(
                            item,
                            CatalogEntry2.copyOf(a, s ?: a.name, iconUrl ?: a.iconUrl, 0L, null, null, 501),
                            posterUrl ?: if (b != null && b != a.iconUrl) b else null,
                            if (posterUrl == null) item.fallbackImageUrl else b,
                            null, null, posterUrl != null, false, false, false, null, null, 2008
                        )
                        return FeaturedLookup.Found(fa)
                    }
                    Log.i("GreenLineFeatured",
                        featuredAttemptLog(app.id, az.id, FeaturedAttemptReason.INCOMPATIBLE_CANDIDATE)
                    )
                }
            }
        }
        // Unresolved wins over Unavailable when at least one source could not decide and none
        // found the app.
        return if (unresolved) FeaturedLookup.Unresolved else FeaturedLookup.Unavailable
    }

    suspend fun queryRuStoreApi(i: Int, z: Boolean, list: List<String>?, z1: Boolean, s: String?): List<AppEntry>? {
        val fg = AppVersionsArgs(i, z, AppContext.context().getResources().getDisplayMetrics().densityDpi, Build.VERSION.SDK_INT, z1, list)
        return api.fetchVersions(s, fg).body()
    }

    suspend fun fetchFeaturedList(i: Int, s: String, s1: String?): List<CatalogEntry2> {
        val resp = api.search(i, 0, s, " ", s1)
        return resp.body()!!.items().map {
            CatalogEntry2.copyOf(it, null, null, 0L, null, StoreSources.getDisplayName("rustore"), 127)
        }
    }

    companion object {
        /**
         * Reads "source_<key>_enabled" from "store_sources". The default comes from the source's
         * settings, or false when the key is unknown.
         */
        fun isSourceEnabled(key: String): Boolean {
            val sharedPreferences = AppContext.context().getSharedPreferences("store_sources", 0)
            val az1 = StoreSources.findById(key)
            return sharedPreferences.getBoolean("source_" + key + "_enabled", az1?.enabledByDefault ?: false)
        }

        /**
         * This never returns, so it can stand on the right of an elvis.
         */
        fun throwUnavailable(s: String?, s1: String): Nothing {
            throw IllegalStateException(("\u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a " + s + ": \u0432\u0435\u0440\u0441\u0438\u044f " + s1 + " \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430").toString())
        }

        fun buildEntry(u: AppInfo2, s: String, s1: String): AppResult {
            val d1 = u.id
            val s2 = u.packageName
            val s3 = u.name
            val q = u.versionCode
            val s4 = u.versionName
            val s5 = u.iconUrl
            return AppResult(s, s1, s2, s3, s4, s5, d1, q)
        }

        /**
         * Blank URLs are skipped. Landscape shots come first, because false sorts first, and ties
         * go to the alphabetically smallest URL. An empty or all-blank list yields null.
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

        fun wrapCandidate(lo: CatalogEntry2): SearchHit {
            val d = lo.iconUrl
            // A blank icon URL becomes a null banner.
            val nullIfBlank = if (d.isBlank()) null else d
            return SearchHit(lo, nullIfBlank)
        }

        /**
         * Both names are normalized first. 0 means equal; 1 means a prefix plus a TV marker; 2
         * means a prefix; 3 means contained; 4 means anything else. For example, "Foo Android TV"
         * against "Foo" gives "fooandroidtv" against "foo", which is level 1.
         */
        fun matchLevel(s: String, s1: String): Int {
            val nrmlzStoreName = normalizeName(s)
            val nrmlzStoreName2 = normalizeName(s1)
            return if (nrmlzStoreName == nrmlzStoreName2) 0
            else if (nrmlzStoreName.startsWith(nrmlzStoreName2) &&
                (nrmlzStoreName.contains("androidtv") || nrmlzStoreName.contains("\u0434\u043b\u044f\u0442\u0432"))) 1
            else if (nrmlzStoreName.startsWith(nrmlzStoreName2)) 2
            else if (nrmlzStoreName.contains(nrmlzStoreName2)) 3
            else 4
        }

        fun isAllowedCandidate(set: Set<String>, fa: SearchHit): Boolean {
            val b = fa.bannerUrl
            // A non-blank banner is required. A banner already in the set passes only when it is a
            // poster.
            return b != null && !b.isBlank() && (fa.hasPoster || !set.contains(fa.bannerUrl))
        }

        /**
         * The test runs in both directions, so "vlc" against "vlcplayer" scores 1 either way. An
         * empty name is a prefix of everything and always scores at least 1.
         */
        fun matchScore(s: String, s1: String): Int? {
            return if (s == s1) 0
            else if (s.startsWith(s1) || s1.startsWith(s)) 1
            else if (s.contains(s1) || s1.contains(s)) 2
            else null
        }

        /**
         * Lowercases and keeps only Unicode letters and digits. For example, "VLC for Android!"
         * becomes "vlcforandroid", and a name of only punctuation becomes empty.
         */
        fun normalizeName(s: String): String {
            val caseInsensitiveUsingRule = Pattern.compile("[^\\p{L}\\p{N}]+")
            val matcher = caseInsensitiveUsingRule.matcher(s.lowercase(Locale.ROOT))
            return matcher.replaceAll("")
        }
    }
}
