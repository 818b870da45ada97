/*
 * Turns a remote app store's search and details JSON replies, read through Gson, into AppRecord
 * values and the listing, result and details types the rest of the app consumes. Every parsed
 * record passes through cacheEntry into two concurrent maps, one keyed by package name and one by
 * a derived negative local id, and a detail-less search hit never replaces a record that already
 * holds details. Public lookups first check a preference toggle, then read the cache, then fall
 * back to a search by package name. Details are fetched only when the cached record lacks them.
 * Lookups by id only see records some earlier search or detail fetch has already cached.
 */
package unnamed

import android.content.Context
import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApptekaSource(
    private val context: Context,
) {
    private val apiClient: StoreApi = ApiFactory.create()
    /**
     * Public and shared by every lookup; fetchEntries and fetchDetails write to it only through
     * cacheEntry, which keeps it in step with entriesById.
     */
    val entriesByPackage = ConcurrentHashMap<String, AppRecord>()
    /**
     * Keyed by the derived localId, so getScreenshotsById can only resolve ids that a previous
     * search or detail fetch has put here.
     */
    private val entriesById = ConcurrentHashMap<Int, AppRecord>()

    private val anonymousDeviceId: String
    private val userAgent: String

    /**
     * Runs once per instance, so the device id and user agent stay fixed for the life of this
     * object.
     */
    init {
        val prefs = context.getSharedPreferences("appteka_source", Context.MODE_PRIVATE)
        // The id is read from private preferences, so it persists across instances and restarts. A
        // new one is only generated when none is stored, as a UUID with hyphens removed (32 hex
        // characters).
        anonymousDeviceId = prefs.getString("anonymous_device_id", null) ?: run {
            val generated = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString("anonymous_device_id", generated).apply()
            generated
        }
        userAgent = "Appteka/20.0.1074 (${Build.MANUFACTURER}; ${Build.MODEL}; sdk:${Build.VERSION.SDK_INT}; " +
                "${context.packageName}; ru-RU)"
    }

    private fun isSourceEnabled(): Boolean {
        // Read on every call rather than cached, so toggling the source in settings takes effect
        // on the next lookup.
        val prefs = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE)
        val source = StoreSources.findById("appteka")
        // When no stored flag exists, the default comes from the registered source entry. If that
        // entry isn't found, the source counts as disabled.
        return prefs.getBoolean(
            "source_appteka_enabled",
            source?.enabledByDefault ?: false,
        )
    }

    private fun cacheEntry(entry: AppRecord): AppRecord {
        val existing = entriesByPackage[entry.packageName]
        // The new entry wins when it carries details, when nothing is cached, or when neither has
        // details and it is not older. Example: a cached detailed record at version 10 stays even
        // if a search returns version 12 without details.
        val merged = if (
            entry.details != null ||
            existing == null ||
            (existing.details == null && existing.versionCode <= entry.versionCode)
        ) {
            entry
        } else {
            existing
        }
        // Both maps get the same merged object, so the id and package views never disagree.
        entriesByPackage[entry.packageName] = merged
        entriesById[entry.localId] = merged
        return merged
    }

    private suspend fun getEntry(packageName: String): AppRecord? {
        val cached = entriesByPackage[packageName]
        if (cached != null) return cached
        // Uses the package name as a search query and keeps only an exact package match. All other
        // hits still get cached as a side effect of fetchEntries.
        return fetchEntries(packageName).firstOrNull { it.packageName == packageName }
    }

    suspend fun getDetails(packageName: String): AppInfo? {
        if (!isSourceEnabled()) return null
        val entry = getEntry(packageName) ?: return null
        // The returned entry may still lack details, so the cache is read again and a fetch
        // happens only when no details are present.
        val cached = entriesByPackage[packageName]
        if (cached?.details != null) return cached.details
        return fetchDetails(entry)?.details
    }

    suspend fun getAppInfo(packageName: String): AppResult? {
        if (!isSourceEnabled()) return null
        val entry = getEntry(packageName) ?: return null
        return AppResult(
            sourceId = "appteka",
            sourceName = "Appteka",
            packageName = entry.packageName,
            name = entry.label,
            versionName = entry.versionName,
            iconUrl = entry.iconUrl,
            appId = entry.localId,
            versionCode = entry.versionCode,
        )
    }

    suspend fun getSearchItems(query: String, limit: Int): List<SearchHit> =
        searchApps(query, limit).map {
            SearchHit(entry = it, bannerUrl = it.iconUrl)
        }

    suspend fun getScreenshotsById(id: Int): List<AppEntry>? {
        if (!isSourceEnabled()) return null
        val entry = entriesById[id] ?: return null
        // Prefers cached links. Otherwise it fetches details, which yields null when the reply has
        // no download link or the app no longer fits this device.
        return entry.links ?: fetchDetails(entry)?.links
    }

    suspend fun searchApps(query: String, limit: Int): List<AppListing> {
        // Blank queries never reach the network; the limit is applied after ABI and SDK filtering,
        // so fewer than limit items may come back.
        if (!isSourceEnabled() || query.isBlank()) return emptyList()
        return fetchEntries(query)
            .take(limit)
            .map {
                AppListing(
                    it.localId,
                    it.label,
                    it.packageName,
                    it.iconUrl,
                    it.versionCode,
                    it.versionName,
                    it.minSdk,
                    "appteka",
                    "Appteka",
                )
            }
    }

    private suspend fun fetchEntries(query: String): List<AppRecord> {
        val response = apiClient.search(
            userAgent = userAgent,
            anonymousDeviceId = anonymousDeviceId,
            query = query,
            sortType = 0,
            acceptLanguage = "ru",
        )
        return response.getObject("result")
            ?.getArray("entries")
            ?.mapNotNull { it.asJsonObjectOrNull() }
            ?.mapNotNull { item ->
                val appId = item.getString("app_id")
                val packageName = item.getString("package")
                // Items without an app id or package are dropped, since both are needed for the
                // detail request and the cache keys.
                if (appId.isBlank() || packageName.isBlank()) {
                    return@mapNotNull null
                }
                // Stable negative local id derived from the package name
                val localId = -(4_000_000 + Math.abs("appteka:$packageName".hashCode().toLong() % 100_000_000L).toInt())
                AppRecord(
                    appId = appId,
                    localId = localId,
                    packageName = packageName,
                    label = item.getString("label").ifBlank { packageName },
                    iconUrl = item.getString("icon"),
                    versionCode = item.getLong("ver_code"),
                    versionName = NameNormalizer.normalizeName(item.getString("ver_name")),
                    size = item.getLong("size"),
                    minSdk = item.getInt("sdk_version").takeIf { it > 0 } ?: item.getInt("min_sdk"),
                    downloads = item.getLong("downloads"),
                    updatedAt = item.getLong("time"),
                    abis = item.getArray("abi")
                        ?.mapNotNull { it.asStringOrNull() }
                        ?: emptyList(),
                    details = null,
                    links = null,
                    linkPage = "https://appteka.store/app/$appId",
                )
            }
            ?.filter { isCompatibleAbi(it.abis) }
            ?.filter { it.minSdk <= 0 || it.minSdk <= Build.VERSION.SDK_INT }
            ?.map { cacheEntry(it) }
            ?: emptyList()
    }

    private suspend fun fetchDetails(entry: AppRecord): AppRecord? {
        val response = apiClient.fetchAppDetails(
            userAgent = userAgent,
            anonymousDeviceId = anonymousDeviceId,
            appId = entry.appId,
            packageName = entry.packageName,
            acceptLanguage = "ru",
        )
        val result = response.getObject("result") ?: return null
        val info = result.getObject("info") ?: return null
        val meta = result.getObject("meta")
        val translation = result.getObject("translation")

        val packageName = info.getString("package").ifBlank { entry.packageName }
        // A reply for a different package is rejected, so a mismatched record can't be cached
        // under this entry's keys.
        if (packageName != entry.packageName) return null

        val iconUrl = info.getString("icon").ifBlank { entry.iconUrl }
        val label = info.getString("label").ifBlank { entry.label }
        val versionCode = info.getLong("ver_code").takeIf { it > 0 } ?: entry.versionCode
        val versionName = NameNormalizer.normalizeName(info.getString("ver_name").ifBlank { entry.versionName })
        val size = info.getLong("size").takeIf { it > 0 } ?: entry.size
        val minSdk = info.getInt("sdk_version").takeIf { it > 0 } ?: entry.minSdk
        // Unlike the search filter, a zero minimum always passes here, and a higher one makes the
        // whole lookup return null.
        if (minSdk > Build.VERSION.SDK_INT) return null

        val sha1 = info.getString("sha1")
        val downloadUrl = result.getString("link")
        val linkPage = result.getString("url").ifBlank { "https://appteka.store/app/${entry.appId}" }
        // The full description comes from the meta description, else the translation note. The
        // short one tries the translation, then meta, then the first line of the full description.
        val fullDescription = meta?.getString("description").orEmpty().trim().ifBlank {
            translation?.getString("ai_note").orEmpty().trim()
        }
        val shortDescription = translation?.getString("ai_short_description").orEmpty().trim().ifBlank {
            meta?.getString("ai_short_description").orEmpty().trim()
        }.ifBlank { fullDescription.lineSequence().firstOrNull().orEmpty() }

        // Only the lowercased verdict is matched, and any missing or unrecognised value maps to
        // the unconfirmed-status text.
        val securityVerdict = result.getObject("security")?.getString("verdict").orEmpty().lowercase()
        val securityText = when (securityVerdict) {
            "safe" -> "Проверка Appteka: угрозы не обнаружены."
            "unsafe", "dangerous" -> "Проверка Appteka: файл отмечен как опасный."
            else -> "Проверка Appteka: статус безопасности не подтверждён."
        }

        val screenshots = meta?.getArray("screenshots")
            ?.mapNotNull { it.asJsonObjectOrNull() }
            ?.mapNotNull { shot ->
                val url = shot.getString("original").ifBlank { shot.getString("preview") }
                if (url.isBlank()) return@mapNotNull null
                val width = shot.getInt("width")
                val height = shot.getInt("height")
                // Square or zero-sized shots count as landscape, because equal width and height
                // pass the width >= height test.
                MediaEntry(
                    url = url,
                    order = 0,
                    type = "SCREENSHOT",
                    orientation = if (width >= height) "LANDSCAPE" else "PORTRAIT",
                )
            }
            ?.mapIndexed { index, entryShot -> entryShot.copy(order = index) }
            ?: emptyList()

        val scores = meta?.getObject("scores")
        val rateCount = meta?.getLong("rate_count") ?: 0L
        // A rating that is missing, null or not numeric reads as 0, which then fails the range
        // check below.
        val ratingValue = when (val rating = meta?.get("rating")) {
            null, is JsonNull -> 0f
            else -> rating.runCatching { asFloat }.getOrDefault(0f)
        }
        // A rating object is built only for an average between 0.1 and 5.0 backed by at least one
        // vote; otherwise no rating is shown.
        val appteka = if (ratingValue in 0.1f..5.0f && rateCount > 0L) {
            StoreRating(
                average = ratingValue,
                count = rateCount,
                five = scores?.getLong("five"),
                four = scores?.getLong("four"),
                three = scores?.getLong("three"),
                two = scores?.getLong("two"),
                one = scores?.getLong("one"),
                sourceName = "Appteka",
            )
        } else {
            null
        }

        val downloads = info.getLong("downloads").takeIf { it > 0 } ?: entry.downloads
        val updatedAt = info.getLong("time").takeIf { it > 0 } ?: entry.updatedAt
        // The timestamp is treated as epoch seconds and rendered as an ISO-8601 instant string, or
        // left empty when unknown.
        val updatedAtIso = if (updatedAt > 0) {
            Instant.ofEpochSecond(updatedAt).toString()
        } else {
            ""
        }
        // The fetched values replace the entry's only where present; blank or non-positive fields
        // fall back to what the search result held.
        val snapshot = AppRecord(
            appId = entry.appId,
            localId = entry.localId,
            packageName = packageName,
            label = label,
            iconUrl = iconUrl,
            versionCode = versionCode,
            versionName = versionName,
            size = size,
            minSdk = minSdk,
            downloads = downloads,
            updatedAt = updatedAt,
            abis = entry.abis,
            details = AppInfo(
                id = entry.localId,
                name = label,
                packageName = packageName,
                developer = "Appteka",
                iconUrl = iconUrl,
                description = listOf(fullDescription, securityText)
                    .filter { it.isNotBlank() }
                    .joinToString("\n\n"),
                shortDescription = shortDescription,
                size = size.toFloat(),
                minSdk = minSdk.coerceAtLeast(0),
                targetSdk = 0,
                versionName = versionName,
                versionCode = versionCode,
                screenshots = screenshots,
                release = Release("Appteka", "Appteka"),
                downloads = if (downloads > 0) {
                    // Integer division rounds down: 2,500,000 gives "2 млн+" and 45,300 gives "45
                    // тыс.+".
                    when {
                        downloads >= 1_000_000 -> "${downloads / 1_000_000} млн+"
                        downloads >= 1_000 -> "${downloads / 1_000} тыс.+"
                        else -> "$downloads+"
                    }
                } else {
                    ""
                },
                contentRating = "",
                changes = meta?.getString("whats_new").orEmpty().trim(),
                updated = updatedAtIso,
                rating = appteka,
            ),
            links = downloadUrl.ifBlank { null }?.let { listOf(AppEntry(it, size, sha1)) },
            linkPage = linkPage,
        )
        // Goes through cacheEntry because the snapshot has details, so it always replaces the
        // cached record in both maps.
        return cacheEntry(snapshot)
    }

    // An entry fits when it lists no ABIs, a universal marker, or one of the device's ABIs
    private fun isCompatibleAbi(abis: List<String>): Boolean {
        // An empty ABI list counts as compatible.
        if (abis.isEmpty()) return true
        val universal = setOf("all", "any", "noarch", "universal")
        val supported = Build.SUPPORTED_ABIS.toList().map { it.trim().lowercase() }
        return abis.any { abi ->
            val normalized = abi.trim().lowercase()
            // A marker anywhere in the value counts; a device ABI must be the whole value, so
            // "x86_64" doesn't match a device ABI of "x86".
            universal.any { normalized.contains(it) } || normalized in supported
        }
    }

    /**
     * Missing keys, JSON null, and values that can't convert to a string (such as objects or
     * arrays) all read as an empty string instead of throwing.
     */
    private fun JsonObject.getString(key: String): String = get(key)
        ?.takeUnless { it is JsonNull }
        ?.runCatching { asString }
        ?.getOrNull()
        .orEmpty()

    /**
     * Any conversion failure, such as a non-numeric string, is caught and read as 0, the same as a
     * missing key.
     */
    private fun JsonObject.getInt(key: String): Int = get(key)
        ?.takeUnless { it is JsonNull }
        ?.runCatching { asInt }
        ?.getOrNull()
        ?: 0

    private fun JsonObject.getLong(key: String): Long = get(key)
        ?.takeUnless { it is JsonNull }
        ?.runCatching { asLong }
        ?.getOrNull()
        ?: 0L

    /**
     * A key holding any non-object value, or no value, reads as null.
     */
    private fun JsonObject.getObject(key: String): JsonObject? = get(key) as? JsonObject

    private fun JsonObject.getArray(key: String): JsonArray? = get(key) as? JsonArray

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? = this as? JsonObject

    /**
     * Arrays and objects throw on asString, so such elements become null and are dropped by the
     * ABI parsing.
     */
    private fun JsonElement.asStringOrNull(): String? = runCatching { asString }
        .getOrNull()
}
