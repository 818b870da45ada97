/*
 * Adapts a remote app catalogue to the store's listing, detail and install-source models. A search
 * calls the remote search endpoint and keeps the first non-ad app in each result group. Those
 * packages are then queried again through the update-check endpoint, which filters them by package
 * type, download URL and minimum SDK. Each app that survives is converted by resolve into a bundle
 * that is cached by package name and by a derived negative id, and later lookups read that cache
 * before querying a single package. Each public suspend function returns empty or null while the
 * source is disabled in preferences.
 */
package unnamed

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import dev.prinevan.openstore.data.model.ApkPureApp
import dev.prinevan.openstore.data.model.ApkPureAppInfoRequest
import dev.prinevan.openstore.data.model.ApkPureDeviceHeader
import dev.prinevan.openstore.data.model.ApkPureDeviceInfo
import dev.prinevan.openstore.data.model.ApkPureUpdateRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApkPureSource(private val context: Context) {

    private val repository = ApiFactory.create()
    /**
     * Filled only by resolve and never cleared, so it grows with every distinct package seen; the
     * concurrent map lets coroutines on different threads share it.
     */
    private val appsByPackage = ConcurrentHashMap<String, ResolvedApkPureApp>()
    /**
     * Holds the same bundles as appsByPackage, keyed by the negative id given to listings, so
     * callers holding only an id can find the app.
     */
    val appsById = ConcurrentHashMap<Int, ResolvedApkPureApp>()

    /**
     * Reads the stored id first; on first use it generates a UUID without hyphens (32 hex
     * characters) and saves it, so later instances send the same id. The save via apply() is
     * asynchronous.
     */
    private val anonymousId: String = context
        .getSharedPreferences("apkpure_source", Context.MODE_PRIVATE)
        .let { preferences ->
            preferences.getString(KEY_ANONYMOUS_ANDROID_ID, null) ?: UUID
                .randomUUID()
                .toString()
                .replace("-", "")
                .also { generated ->
                    preferences.edit().putString(KEY_ANONYMOUS_ANDROID_ID, generated).apply()
                }
        }

    /**
     * Serialised once per instance and sent with every search and update request, so changes to
     * the display size after construction are not reflected.
     */
    private val deviceHeader = Gson().toJson(
        ApkPureDeviceHeader(
            deviceInfo = ApkPureDeviceInfo(
                abis = Build.SUPPORTED_ABIS.toList(),
                androidId = anonymousId,
                osVersion = Build.VERSION.SDK_INT.toString(),
                osVersionName = Build.VERSION.RELEASE,
                screenHeight = context.resources.displayMetrics.heightPixels,
                screenWidth = context.resources.displayMetrics.widthPixels
            )
        )
    )

    /**
     * take(limit) runs before resolve on the lazy sequence, so only the first limit apps are
     * converted and cached; a limit of zero yields an empty list.
     */
    suspend fun resolveSearchResults(query: String, limit: Int): List<AppListing> {
        if (!isEnabled()) return emptyList()
        return searchApps(query)
            .asSequence()
            .take(limit)
            .map { it.resolve() }
            .map { it.searchResult }
            .toList()
    }

    /**
     * Listings whose package is missing from the cache are dropped instead of getting an empty
     * icon.
     */
    suspend fun getSearchIcons(query: String, limit: Int): List<SearchHit> =
        resolveSearchResults(query, limit).mapNotNull { item ->
            val cached = appsByPackage[item.packageName] ?: return@mapNotNull null
            SearchHit(item, cached.app.icon.original.url.toHttps())
        }

    suspend fun getInstallSource(packageName: String, signatureFingerprint: String?): AppResult? {
        if (!isEnabled()) return null
        // Prefers the cache, so a cached entry may be older than what the server now offers.
        val cached = appsByPackage[packageName] ?: findByPackage(packageName)?.resolve() ?: return null
        val app = cached.app
        val entry = cached.searchResult
        // Rejects only when a fingerprint is supplied, the app lists signatures and none matches
        // after normalisation; for example "ab:cd" matches "ABCD". Apps with no listed signatures
        // pass.
        if (!signatureFingerprint.isNullOrBlank() &&
            app.sign.isNotEmpty() &&
            app.sign.none { it.normalizeSignature() == signatureFingerprint.normalizeSignature() }
        ) {
            return null
        }
        return AppResult(
            sourceId = "apkpure",
            sourceName = "APKPure",
            packageName = entry.packageName,
            versionName = entry.versionName.orEmpty(),
            iconUrl = entry.iconUrl.orEmpty(),
            name = entry.name,
            appId = entry.id,
            versionCode = entry.versionCode
        )
    }

    suspend fun getDetails(packageName: String): AppInfo? {
        if (!isEnabled()) return null
        return appsByPackage[packageName]?.details ?: findByPackage(packageName)?.resolve()?.details
    }

    /**
     * An empty request list skips the network call. A missing or unparsable minSdkVersion counts
     * as 0 and passes, while "26" on an SDK 24 device is dropped.
     */
    private suspend fun filterUpdates(requests: List<ApkPureAppInfoRequest>): List<ApkPureApp> {
        if (requests.isEmpty()) return emptyList()
        return repository.checkUpdates(
            device = deviceHeader,
            context = "projecta",
            request = ApkPureUpdateRequest(
                apps = requests,
                androidId = anonymousId
            )
        ).apps.filter { app ->
            app.asset.type.uppercase() in ALLOWED_PACKAGE_TYPES &&
                app.asset.url.isNotBlank() &&
                (app.minSdkVersion?.toIntOrNull() ?: 0).let { it <= 0 || it <= Build.VERSION.SDK_INT }
        }
    }

    /**
     * Sends version code 0 for the package and keeps only a result with the exact package name,
     * ignoring any other packages in the reply.
     */
    private suspend fun findByPackage(packageName: String): ApkPureApp? =
        filterUpdates(listOf(ApkPureAppInfoRequest(packageName, 0L))).firstOrNull {
            it.packageName == packageName
        }

    private suspend fun searchApps(query: String): List<ApkPureApp> {
        val response = repository.search(deviceHeader, "projecta", query)
        // distinctBy keeps the first occurrence, so a package that appears in several groups is
        // requested once.
        val requests = response.data.data.mapNotNull { wrapper ->
            wrapper.data.firstOrNull { item -> !item.ad }?.appInfo
        }.distinctBy { it.packageName }.map { ApkPureAppInfoRequest(it.packageName, 0L) }
        return filterUpdates(requests)
    }

    private fun ApkPureApp.resolve(): ResolvedApkPureApp {
        // Reuses the cached bundle unless this copy has a higher versionCode, in which case it is
        // rebuilt and replaces the cached one.
        appsByPackage[packageName]?.takeIf { cached -> cached.app.versionCode >= versionCode }
            ?.let { return it }
        // Stable negative id derived from the package name
        val packageHash = packageName.hashCode()
        // Taking abs on the Long avoids overflow for Int.MIN_VALUE. The remainder lies in
        // 0..999999, so the id falls in -2,999,999..-2,000,000; for example, a hash of -1234567
        // gives -2,234,567.
        val id = -2_000_000 - (kotlin.math.abs(packageHash.toLong()) % 1_000_000).toInt()
        val iconUrl = icon.original.url.toHttps().ifBlank { icon.thumbnail.url.toHttps() }
        val fullDescription = description.trim().ifBlank { shortDescription.trim() }
        // Refers to the full description computed above, so when both texts are blank the result
        // is empty.
        val shortDescription = shortDescription.trim().ifBlank { fullDescription.lineSequence().firstOrNull().orEmpty() }
        // The banner, if present, takes order 0, and each screenshot's order is the current list
        // size, so the screenshots then start at 1. distinctBy keeps the first entry for a
        // repeated URL.
        val gallery = buildList {
            banner?.original?.url?.toHttps()?.takeIf { it.isNotBlank() }?.let { url ->
                add(MediaEntry(url, 0, "TV_SCREENSHOT", "LANDSCAPE"))
            }
            screenshots.forEach { screenshot ->
                val raw = screenshot.original.url.toHttps().ifBlank { screenshot.thumbnail.url.toHttps() }
                if (raw.isBlank()) return@forEach
                // Missing dimensions become 0 and fall through to PORTRAIT. Equal width and height
                // count as LANDSCAPE.
                val width = screenshot.original.width?.toIntOrNull() ?: 0
                val height = screenshot.original.height?.toIntOrNull() ?: 0
                add(
                    MediaEntry(
                        url = raw,
                        order = size,
                        type = "SCREENSHOT",
                        orientation = if (width > 0 && width >= height) "LANDSCAPE" else "PORTRAIT"
                    )
                )
            }
        }.distinctBy { it.url }

        // Index 0 holds one-star counts and index 4 holds five-star counts; unparsable values
        // count as zero.
        val ratingCounts = listOf(
            commentScoreOne?.toLongOrNull() ?: 0L,
            commentScoreTwo?.toLongOrNull() ?: 0L,
            commentScoreThree?.toLongOrNull() ?: 0L,
            commentScoreFour?.toLongOrNull() ?: 0L,
            commentScoreFive?.toLongOrNull() ?: 0L
        )
        val totalRatings = ratingCounts.sum()
        // commentScoreStars is used only when some ratings were counted; otherwise reviewStars is
        // used. A value outside 0.1..5 from both leaves rating null. The per-star counts stay null
        // when the total is zero.
        val averageScore = commentScoreStars.takeIf { totalRatings > 0 && it in 0.1f..5f }
            ?: reviewStars.takeIf { it in 0.1f..5f }
        val rating = averageScore?.let {
            StoreRating(
                average = it,
                count = totalRatings,
                five = ratingCounts[4].takeIf { totalRatings > 0 },
                four = ratingCounts[3].takeIf { totalRatings > 0 },
                three = ratingCounts[2].takeIf { totalRatings > 0 },
                two = ratingCounts[1].takeIf { totalRatings > 0 },
                one = ratingCounts[0].takeIf { totalRatings > 0 },
                sourceName = "APKPure"
            )
        }

        val size = asset.size?.toLongOrNull() ?: 0L
        // A download count of exactly "0" becomes an empty string. An unparsable asset size
        // becomes 0.
        val info = AppInfo(
            id = id,
            name = label,
            packageName = packageName,
            developer = developer.ifBlank { "APKPure" },
            iconUrl = iconUrl,
            description = fullDescription,
            shortDescription = shortDescription,
            size = size.toFloat(),
            minSdk = minSdkVersion?.toIntOrNull() ?: 0,
            targetSdk = targetSdkVersion?.toIntOrNull() ?: 0,
            versionName = versionName,
            versionCode = versionCode,
            screenshots = gallery,
            release = Release(developer.ifBlank { "APKPure" }, "APKPure"),
            downloads = downloadCount.trim().takeUnless { it == "0" }.orEmpty(),
            contentRating = contentRating.firstOrNull().orEmpty(),
            changes = whatsnew.trim(),
            updated = updateDate.trim(),
            rating = rating
        )
        val entry = AppListing(
            id = id,
            name = label,
            packageName = packageName,
            iconUrl = iconUrl,
            versionCode = versionCode,
            versionName = versionName,
            minSdk = info.minSdk,
            sourceId = "apkpure",
            sourceName = "APKPure"
        )
        // Wraps a single download entry with an https URL, the size, sha1 and lowercase type, then
        // stores the bundle under both keys before returning it.
        return ResolvedApkPureApp(
            this,
            entry,
            info,
            listOf(AppEntry(asset.url.toHttps(), size, asset.sha1, asset.type.lowercase()))
        ).also {
            appsByPackage[packageName] = it
            appsById[id] = it
        }
    }

    /**
     * Read on every call, so toggling the preference takes effect immediately. The default comes
     * from the source registry and is false if "apkpure" is not registered.
     */
    private fun isEnabled(): Boolean {
        val preferences = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE)
        val source = StoreSources.findById("apkpure")
        return preferences.getBoolean(
            "source_apkpure_enabled",
            source?.enabledByDefault ?: false
        )
    }

    /**
     * Removes separators such as colons and spaces and uppercases the rest, so formatting and case
     * do not affect matching.
     */
    private fun String.normalizeSignature(): String =
        filter(Char::isLetterOrDigit).uppercase()

    companion object {
        private const val KEY_ANONYMOUS_ANDROID_ID = "anonymous_android_id"
        private val ALLOWED_PACKAGE_TYPES = setOf("APK", "XAPK", "APKS", "APKM")

        // Replaces every occurrence regardless of case, not just a leading scheme.
        private fun String.toHttps(): String =
            replace("http://", "https://", ignoreCase = true)
    }
}
