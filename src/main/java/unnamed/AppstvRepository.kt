/*
 * Talks to a remote app catalog for one TV store: it searches, fetches single app records, checks
 * that they can be shown and installed on this device, and turns them into listing, detail and
 * download-entry models. Every accepted record is kept in shared concurrent maps keyed by package
 * name, with a reverse map from a derived negative id. Search fills these maps as a side effect,
 * and fetchApp and getVersions read them, so they only find apps that a search or fetch has
 * already seen. Lookups fall back from an exact record request to a looser request, and then to
 * cached data.
 */
package unnamed

import android.content.Context
import android.os.Build
import retrofit2.HttpException
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * The feature flag store gates loadApp and searchAppsHelper (and through it searchAppsWithImages);
 * the other public calls ignore it.
 */
class AppstvRepository(context: Context) {
    val api: StoreApi = ApiFactory.create()
    val tokenStore = PreferenceStore(context)
    val keywordFilter = KeywordFilter()
    val featureFlag = PreferenceStore(context, PreferenceStore.FEATURE_PREFS)

    /**
     * Every record accepted by search or by a fetch is kept here, keyed by package name; fetchApp
     * refuses names that are not present.
     */
    val rawAppsByName = ConcurrentHashMap<String, AptoideApp>()
    /**
     * Reverse of toAppId, so getVersions can turn a numeric id back into a package name.
     */
    val nameById = ConcurrentHashMap<Int, String>()
    /**
     * Detail models already built; once an entry exists, fetchApp and loadApp return it without a
     * network call.
     */
    val cachedApps = ConcurrentHashMap<String, AppInfo>()
    /**
     * The record that each detail model was built from; getVersions prefers it over the raw search
     * record.
     */
    val appsByName = ConcurrentHashMap<String, AptoideApp>()

    /**
     * A blank or missing package name is skipped, so it never reaches either map.
     */
    fun cacheApp(item: AptoideApp) {
        val name = item.packageName.orEmpty()
        if (name.isNotBlank()) {
            rawAppsByName[name] = item
            val id = name.toAppId()
            nameById[id] = name
        }
    }

    /**
     * Works only for apps already seen. If fetching fresh metadata fails with an ApiException, the
     * detail is built from the cached search record instead; other exceptions propagate.
     */
    suspend fun fetchApp(appName: String): AppInfo? {
        val cached = rawAppsByName[appName] ?: return null
        cachedApps[appName]?.let { return it }
        val meta = try {
            fetchAppMeta(appName) ?: cached
        } catch (e: ApiException) {
            cached
        }
        val item = meta.toAppDetail()
        appsByName[appName] = meta
        cachedApps[appName] = item
        return item
    }

    /**
     * Unlike fetchApp, this needs no earlier search and has no fallback, so ApiExceptions from
     * fetchAppMeta reach the caller.
     */
    suspend fun loadApp(appName: String): AppInfo? {
        if (!featureFlag.isEnabled()) {
            return null
        }
        cachedApps[appName]?.let { return it }
        val meta = fetchAppMeta(appName) ?: return null
        val item = meta.toAppDetail()
        appsByName[appName] = meta
        cachedApps[appName] = item
        return item
    }

    /**
     * Every failure is turned into an empty list except coroutine cancellation, which is rethrown
     * so that cancelling the caller still works.
     */
    suspend fun searchApps(query: String, limit: Int): List<AptoideApp> {
        if (query.isBlank()) {
            return emptyList()
        }
        // Example: "Kodi Player!" becomes "kodiplayer", which is compared against normalized
        // titles and package names.
        val normalizedName = query.normalizeName()
        val result = runCatching {
            val response = api.searchApps(
                name = query,
                storeName = STORE_NAME,
                cap = false,
                lang = LANGUAGE,
                limit = limit.coerceIn(1, 40),
                offset = 0,
                fuzzy = false,
                token = tokenStore.token()
            )
            // The sequence is lazy, so cacheApp runs only for items that reach take; matches past
            // the limit are not cached.
            response.payload?.items.orEmpty()
                .asSequence()
                .filter { it.isUsable() }
                .filter { it.matchScore(normalizedName) != null }
                .distinctBy { it.packageName }
                .map {
                    cacheApp(it)
                    it
                }
                .take(limit)
                .toList()
        }
        val error = result.exceptionOrNull()
        if (error is CancellationException) {
            throw error
        }
        return result.getOrDefault(emptyList())
    }

    suspend fun searchWithImage(query: String): SearchHit? {
        val normalizedQuery = query.normalizeName()
        // Twice the usual limit (16) is requested, which gives the best-match choice more
        // candidates.
        val items = searchApps(query, SEARCH_LIMIT * 2)
        // searchApps keeps only items with a score, so the Int.MAX_VALUE default never wins; on a
        // tie, the first item in server order is chosen.
        val best = items.minByOrNull { it.matchScore(normalizedQuery) ?: Int.MAX_VALUE } ?: return null
        val summary = best.toAppSummary()
        // Without a feature graphic in the search result, the full app record is fetched
        val image = best.featureGraphic?.takeIf { it.isNotBlank() }
            ?: fetchAppMeta(best.packageName.orEmpty())?.featureGraphic?.takeIf { it.isNotBlank() }
            ?: return null
        // Example: "img.png" becomes "img.png?w=320&h=180&q=30".
        return SearchHit(summary, image.buildImageUrl(320, 180, 30))
    }

    /**
     * Hits whose cached record has no feature graphic are dropped, and no further fetch is made
     * for them.
     */
    suspend fun searchAppsWithImages(query: String, limit: Int): List<SearchHit> {
        val summaries = searchAppsHelper(query, limit)
        return summaries.mapNotNull { summary ->
            val image = rawAppsByName[summary.packageName]?.featureGraphic?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            SearchHit(summary, image.buildImageUrl(320, 180, 30))
        }
    }

    suspend fun searchAppsHelper(query: String, limit: Int): List<AppListing> {
        if (!featureFlag.isEnabled()) {
            return emptyList()
        }
        val items = searchApps(query, limit)
        return items.map { it.toAppSummary() }
    }

    /**
     * Any error from the exact lookup other than UNAVAILABLE is rethrown unchanged. An UNAVAILABLE
     * record gets one more request, with the looser isValidApp check, so records from other stores
     * can still be used.
     */
    suspend fun fetchAppMeta(appName: String): AptoideApp? {
        val error = try {
            return fetchExactApp(appName)
        } catch (e: ApiException) {
            e
        }
        // UNAVAILABLE covers a 404, an empty payload, a package mismatch and a record failing
        // isUsable. Only these cases reach the fallback.
        if (error.type != ErrorType.UNAVAILABLE) {
            throw error
        }
        // Fallback request when the app is not available as a usable TV app
        val app = try {
            api.getApp(appName, tokenStore.token(), FALLBACK_GET_APP_NODES).payload?.item?.value
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            if (e.code() == 404) {
                // A 404 on the fallback rethrows the original UNAVAILABLE error rather than a
                // request error.
                throw error
            }
            throw ApiException(ErrorType.REQUEST)
        } catch (e: Exception) {
            throw ApiException(ErrorType.REQUEST)
        }
        // A mismatched or invalid fallback record also reports the first error, so callers see one
        // UNAVAILABLE for both requests.
        if (app == null || app.packageName != appName || !isValidApp(app)) {
            throw error
        }
        if (!app.isCompatible2()) {
            throw ApiException(ErrorType.INCOMPATIBLE)
        }
        cacheApp(app)
        return app
    }

    /**
     * Returns null only for a blank name. Every other failure becomes an ApiException typed as
     * UNAVAILABLE, REQUEST or INCOMPATIBLE.
     */
    suspend fun fetchExactApp(appName: String): AptoideApp? {
        if (appName.isBlank()) {
            return null
        }
        val app = try {
            val response = api.getApp(appName, tokenStore.token(), GET_APP_NODES)
            response.payload?.item?.value
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            throw ApiException(if (e.code() == 404) ErrorType.UNAVAILABLE else ErrorType.REQUEST)
        } catch (e: Exception) {
            throw ApiException(ErrorType.REQUEST)
        } ?: throw ApiException(ErrorType.UNAVAILABLE)
        if (app.packageName != appName) {
            throw ApiException(ErrorType.UNAVAILABLE)
        }
        // Only records that pass the strict TV-store check are accepted here. Anything else falls
        // through to the fallback in fetchAppMeta.
        if (!app.isUsable()) {
            throw ApiException(ErrorType.UNAVAILABLE)
        }
        if (!app.isCompatible2()) {
            throw ApiException(ErrorType.INCOMPATIBLE)
        }
        cacheApp(app)
        return app
    }

    /**
     * Split APK entries come first and the main file is last. Returns null when the id is unknown,
     * the record has no file, or the file has neither a path nor a name.
     */
    fun getVersions(appId: Int): List<AppEntry>? {
        val name = nameById[appId] ?: return null
        val item = appsByName[name] ?: rawAppsByName[name] ?: return null
        val file = item.file ?: return null
        // Store info is built only for records from the APP_STORE store, and such records must
        // also pass isValidApp.
        val storeInfo = if (item.store?.name == APP_STORE) {
            if (!isValidApp(item)) {
                return null
            }
            StoreInfo(
                packageName = name,
                versionCode = requireNotNull(file.versionCode),
                signature = requireNotNull(file.signer?.name).replace(":", "").lowercase(Locale.ROOT),
                assetsHashCodes = item.assets?.apkFiles.orEmpty()
                    .map { requireNotNull(it.hash) }
                    .toSet()
            )
        } else {
            null
        }
        val mainPath = file.path?.takeIf { it.isNotBlank() }
            ?: file.name?.takeIf { it.isNotBlank() }
            ?: return null
        val mainVersion = AppEntry(
            url = mainPath,
            size = file.size ?: item.releasedSize ?: 0L,
            sha256 = file.md5.orEmpty(),
            format = if (storeInfo != null) "apk" else null,
            storeInfo = storeInfo
        )
        val apkVersions = item.assets?.apkFiles.orEmpty().map { asset ->
            AppEntry(
                url = asset.path.orEmpty(),
                size = asset.size ?: 0L,
                sha256 = asset.md5.orEmpty(),
                format = "apk",
                storeInfo = storeInfo,
                hashSha1 = asset.hash
            )
        }
        return apkVersions + mainVersion
    }

    /**
     * The strict TV-store check: the store name must be STORE_NAME, and any banners, videos or
     * split APK files reject the record, as do a missing title, icon or download path, or a
     * WARNING scan status.
     */
    fun AptoideApp.isUsable(): Boolean {
        val pkg = packageName.orEmpty()
        val file = file ?: return false
        val path = file.path?.takeIf { it.isNotBlank() }
            ?: file.name?.takeIf { it.isNotBlank() }
        return pkg.isNotBlank() &&
            !title.isNullOrBlank() &&
            !iconUrl.isNullOrBlank() &&
            path != null &&
            store?.name.equals(STORE_NAME, ignoreCase = true) &&
            !file.scanStatus?.name.equals("WARNING", ignoreCase = true) &&
            assets?.banners.isNullOrEmpty() &&
            assets?.videos.isNullOrEmpty() &&
            assets?.apkFiles.isNullOrEmpty()
    }

    /**
     * The check for records outside the TV store: unlike isUsable, any store, icon, banners and
     * split APKs pass; the package, a file to download and a scan status other than WARNING are
     * still needed.
     */
    fun isValidApp(app: AptoideApp): Boolean {
        val file = app.file ?: return false
        val path = file.path?.takeIf { it.isNotBlank() }
            ?: file.name?.takeIf { it.isNotBlank() }
        return !app.packageName.isNullOrBlank() &&
            path != null &&
            !file.scanStatus?.name.equals("WARNING", ignoreCase = true)
    }

    /**
     * A missing minSdk counts as 1. A record with no ABI list passes, while one that lists ABIs
     * needs at least one of them, ignoring case, in the ABI list from keywordFilter.
     */
    fun AptoideApp.isCompatible2(): Boolean {
        val file = file ?: return false
        val minSdk = file.requirements?.minSdk ?: 1
        if (minSdk > Build.VERSION.SDK_INT) {
            return false
        }
        val requiredAbis = file.requirements?.abis.orEmpty()
        if (requiredAbis.isEmpty()) {
            return true
        }
        return requiredAbis.any { abi ->
            keywordFilter.abis().any { it.equals(abi, ignoreCase = true) }
        }
    }

    companion object {
        const val SEARCH_LIMIT = 8
        const val STORE_NAME = "appstv"
        const val APP_STORE = "appupdater"
        const val LANGUAGE = "ru_RU"
        const val GET_APP_NODES = 13
        const val FALLBACK_GET_APP_NODES = 4
        val ignoreCaseRegex = Regex("(?s).", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /**
         * A blank title falls back to the package name, and missing version data becomes 0 or
         * null.
         */
        fun AptoideApp.toAppSummary(): AppListing {
            val pkg = packageName.orEmpty()
            val id = pkg.toAppId()
            val title = title?.takeIf { it.isNotBlank() } ?: pkg
            val icon = iconUrl.orEmpty().buildImageUrl(128, 128, 70)
            val file = file
            val versionCode = file?.versionCode ?: 0L
            val version = file?.version
            val minSdk = file?.requirements?.minSdk ?: 0
            return AppListing(id, title, pkg, icon, versionCode, version, minSdk, "aptoide", "Aptoide TV")
        }

        fun AptoideApp.toAppDetail(): AppInfo {
            val pkg = packageName.orEmpty()
            val file = file
            val details = details
            // The store kind sets the label used for the release and the rating source. It also
            // adds an extra caution note, in Russian like the other notes, for APP_STORE records.
            val isAppStore = store?.name == APP_STORE
            val storeType = if (isAppStore) "Aptoide · appupdater" else "Aptoide TV"
            // The scan status maps to one of three Russian notes: verified, unconfirmed (also used
            // when there is no status), or the raw status text.
            val packageStatus = file?.scanStatus?.name
                ?.uppercase(Locale.ROOT)
                ?.let {
                    when (it) {
                        "TRUSTED" -> {
                            "Проверка Aptoide: файл отмечен как проверенный."
                        }

                        "UNKNOWN", "" -> {
                            "Проверка Aptoide: статус файла не подтверждён; перед установкой проверьте разработчика."
                        }

                        else -> {
                            "Проверка Aptoide: статус файла — $it."
                        }
                    }
                }
                ?: "Проверка Aptoide: статус файла не подтверждён; перед установкой проверьте разработчика."
            val packageWarning = if (isAppStore) {
                "Поддержка Android TV и пульта не подтверждена. Публичный каталог Aptoide."
            } else {
                null
            }
            val sourceNote = listOfNotNull(
                packageStatus,
                packageWarning
            ).joinToString("\n")
            val name = details?.summaryRaw?.toTitle()?.takeIf { it.isNotBlank() }.orEmpty()
            // The description falls back to the summary text when the full description is blank.
            val description = details?.descriptionRaw?.toTitle()?.takeIf { it.isNotBlank() } ?: name
            val screenshots = mutableListOf<MediaEntry>()
            val featureGraphic = featureGraphic?.takeIf { it.isNotBlank() }
            // The feature graphic, when present, is always the first entry, at position 0 and
            // marked as a TV screenshot.
            if (featureGraphic != null) {
                screenshots.add(
                    MediaEntry(
                        featureGraphic.buildImageUrl(640, 360, SCREENSHOT_QUALITY),
                        0,
                        "TV_SCREENSHOT",
                        "LANDSCAPE"
                    )
                )
            }
            (details?.screenshots.orEmpty()).take(SCREENSHOT_LIMIT).forEachIndexed { index, image ->
                image.url?.takeIf { it.isNotBlank() }?.let { url ->
                    screenshots.add(
                        MediaEntry(
                            url.buildImageUrl(640, null, SCREENSHOT_QUALITY),
                            index + 1,
                            "SCREENSHOT",
                            if ((image.width ?: 0) >= (image.height ?: 0)) "LANDSCAPE" else "PORTRAIT"
                        )
                    )
                }
            }
            val stats = stats
            val rating = stats?.rating
            val ratings = rating
                ?.average
                ?.toFloat()
                ?.takeIf { it in SCORE_MIN..SCORE_MAX }
                ?.let { score ->
                    StoreRating(score, (rating?.count ?: 0L).coerceAtLeast(0L), sourceName = storeType)
                }
            val downloads = stats?.downloads ?: 0L
            val developerName = developer?.name?.takeIf { it.isNotBlank() } ?: "Aptoide TV"
            val fileSize = file?.size ?: releasedSize ?: 0L
            // The shown size is the main file plus every split APK, with missing sizes counted as
            // 0.
            val apkSize = assets?.apkFiles.orEmpty().sumOf { it.size ?: 0L }
            val updatedAtText = releasedDate ?: updatedDate ?: addedDate
            // Text in "yyyy-MM-dd HH:mm:ss" is read as UTC and written as an ISO-8601 instant;
            // text that cannot be parsed gives an empty string.
            val updatedAtUnix = updatedAtText
                ?.takeIf { it.isNotBlank() }
                ?.let { runCatching { LocalDateTime.parse(it, dateFormatter).toInstant(ZoneOffset.UTC).toString() }.getOrNull() }
                .orEmpty()

            return AppInfo(
                id = pkg.toAppId(),
                name = title?.takeIf { it.isNotBlank() } ?: pkg,
                packageName = pkg,
                developer = developerName,
                iconUrl = iconUrl.orEmpty().buildImageUrl(128, 128, COVER_QUALITY),
                description = listOf(description, sourceNote)
                    .filter { it.isNotBlank() }
                    .joinToString("\n\n"),
                shortDescription = listOf(name, sourceNote)
                    .filter { it.isNotBlank() }
                    .joinToString("\n"),
                size = (fileSize + apkSize).toFloat(),
                minSdk = file?.requirements?.minSdk ?: 0,
                targetSdk = 0,
                versionName = file?.version?.takeIf { it.isNotBlank() } ?: "—",
                versionCode = file?.versionCode ?: 0L,
                screenshots = screenshots,
                release = Release(storeType, storeType),
                downloads = downloads.takeIf { it > 0L }?.let { value: Long ->
                    when {
                        // Integer division truncates: 2,500,000 downloads show as "2 млн+", and
                        // 999 shows as "999+".
                        value >= 1_000_000_000L -> "${value / 1_000_000_000L} млрд+"
                        value >= 1_000_000L -> "${value / 1_000_000L} млн+"
                        value >= 1_000L -> "${value / 1_000L} тыс.+"
                        else -> "$value+"
                    }
                }.orEmpty(),
                contentRating = ageRating?.pegi?.takeIf { it.isNotBlank() }?.replace("PEGI-", "")?.plus("+").orEmpty(),
                changes = details?.fullDescription.orEmpty().toTitle().trim(),
                updated = updatedAtUnix,
                rating = ratings,
            )
        }

        /**
         * Lowercases the text and removes every character that is not a letter or a digit in any
         * script.
         */
        fun String.normalizeName(): String {
            return lowercase()
                .replace(Regex("[^\\p{L}\\p{N}]+"), "")
        }

        /**
         * Blank input is returned unchanged. Otherwise the parameters are added with "&" if the
         * URL already has a query, or with "?" if it does not.
         */
        fun String.buildImageUrl(width: Int, height: Int?, quality: Int): String {
            if (isBlank()) {
                return this
            }
            val separator = if (contains("?")) "&" else "?"
            return buildString {
                append(this@buildImageUrl)
                append(separator)
                append("w=")
                append(width)
                if (height != null) {
                    append("&h=")
                    append(height)
                }
                append("&q=")
                append(quality)
            }
        }

        // Negative ids keep catalog apps apart from other sources
        fun String.toAppId(): Int {
            val hash = "aptoide:$this".hashCode().toLong()
            val positive = abs(hash)
            val clipped = positive % 100_000_000L
            return -2_000_000 - clipped.toInt()
        }

        /**
         * Lower is better. Package ranks get one added, so a title match beats an equally good
         * package match: for query "kodi", title "kodi" scores 0, while package "orgxbmckodi"
         * alone would score 5. Null means neither field matched.
         */
        fun AptoideApp.matchScore(query: String): Int? {
            val title = title.orEmpty().normalizeName()
            val pkg = packageName.orEmpty().normalizeName()
            val titleRank = title.matchRank(query)
            val pkgRank = pkg.matchRank(query)
            return listOfNotNull(
                titleRank,
                pkgRank?.plus(1)
            ).minOrNull()
        }

        /**
         * Ranks run 0 for an exact match, 2 for a prefix, 4 for a substring, and 6 when a query of
         * at least four characters begins with this string.
         */
        fun String.matchRank(query: String): Int? {
            return when {
                this == query -> 0
                startsWith(query) -> 2
                contains(query) -> 4
                query.length >= MIN_TITLE_MATCH_PREFIX_LENGTH && query.startsWith(this) -> 6
                else -> null
            }
        }

        /**
         * Candidates are every regex match plus the replaced text. The one with the most Cyrillic
         * letters wins only if it has at least eight of them; otherwise the replaced text, or the
         * input if that is blank, is returned.
         */
        fun String.toTitle(): String {
            if (isBlank()) {
                return ""
            }
            val normalized = ignoreCaseRegex.replace(this, " ").trim()
            val candidates = mutableListOf<String>()
            ignoreCaseRegex.findAll(this).forEach { match ->
                candidates.add(match.value)
            }
            candidates.add(normalized)
            val title = candidates.maxByOrNull { it.cyrillicCount() }?.takeIf { it.cyrillicCount() >= MIN_TITLE_CYRILLIC_LENGTH }
            return title ?: normalized.ifBlank { this }
        }

        private fun String.cyrillicCount(): Int {
            // Counts characters in the basic Cyrillic block, U+0400 to U+04FF.
            return count { it in '\u0400'..'\u04FF' }
        }

        private const val SCREENSHOT_QUALITY = 60
        private const val COVER_QUALITY = 70
        private const val SCREENSHOT_LIMIT = 3
        private const val MIN_TITLE_MATCH_PREFIX_LENGTH = 4
        private const val MIN_TITLE_CYRILLIC_LENGTH = 8
        private const val SCORE_MIN = 0.1f
        private const val SCORE_MAX = 5.0f
    }
}
