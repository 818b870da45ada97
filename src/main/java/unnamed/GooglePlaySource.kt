/*
 * Wraps an anonymous Google Play session to search, describe and download apps, converting library
 * App models into the catalog's AppInfo, AppListing and AppResult types. Suspend entry points move
 * work to the IO dispatcher and serialize it behind one Mutex. loadApp fetches details and passes
 * them to cacheApp, which fills two shared maps, one keyed by package and one by a derived
 * negative id. download calls purchase inside httpScope, which installs a scope in the client's
 * rate-limit tracker for the duration of the call. getAuthData keeps the signed-in session in
 * shared preferences for one hour, and download may clear it once to force a fresh sign-in.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.quatetix.gplayapi.data.models.App
import com.quatetix.gplayapi.data.models.AuthData
import com.quatetix.gplayapi.data.models.PlayFile
import com.quatetix.gplayapi.exceptions.InternalException
import com.quatetix.gplayapi.helpers.AppDetailsHelper
import com.quatetix.gplayapi.helpers.PurchaseHelper
import com.quatetix.gplayapi.helpers.SearchHelper
import java.util.Properties
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

internal class GooglePlaySource(
    private val context: Context,
) {
    /**
     * Gson serializes the device properties and stored AuthData, and parses the sign-in response.
     */
    private val json = Gson()
    /**
     * The Google Play client; its RateLimitTracker guards every request and the downloads.
     */
    @JvmField val client = GooglePlayHttpClient().apply {
        // The same tracker is used by httpScope and by the retry step in download, so both see one
        // rate-limit state.
        rateLimitTracker = RateLimitTracker()
        // One flow backs both fields: responseCode is the writable side and responseCodeView the
        // read-only view of the same value.
        val source = MutableStateFlow(100)
        responseCode = source
        responseCodeView = source.asStateFlow()
        httpClient =
            OkHttpClient.Builder().apply {
                connectTimeout(25L, TimeUnit.SECONDS)
                readTimeout(25L, TimeUnit.SECONDS)
                writeTimeout(25L, TimeUnit.SECONDS)
                // Connection failures are not retried by OkHttp; the only retry is the single 401
                // retry in download.
                retryOnConnectionFailure(false)
                followRedirects(true)
                followSslRedirects(true)
            }.build()
    }
    /**
     * Holds the latest resolved entry per package; cacheApp decides when an entry may be replaced.
     */
    private val appsByPackage = ConcurrentHashMap<String, ResolvedGooglePlayApp>()
    /**
     * Same entries keyed by the derived id from cacheApp; ids from different packages can share a
     * slot, and the later write wins.
     */
    val appsById = ConcurrentHashMap<Int, ResolvedGooglePlayApp>()
    private val bundleCache = ConcurrentHashMap<Int, Any>()
    /**
     * Serializes the suspend entry points so that searches and detail loads do not run at the same
     * time.
     */
    private val lock = Mutex()

    suspend fun searchStoreApps(query: String, maxResults: Int): List<SearchHit> {
        val entries = withContext(Dispatchers.IO) {
            lock.withLock {
                @Suppress("UNCHECKED_CAST")
                StoreSearchTask(this@GooglePlaySource, query, maxResults).invoke() as List<AppListing>
            }
        }
        // Only search results whose package is already in appsByPackage become hits; any other
        // result is dropped here.
        return entries.mapNotNull { entry ->
            appsByPackage[entry.packageName]?.let { cached ->
                SearchHit(
                    entry,
                    cached.app.iconArtwork.url.replace("http://", "https://", ignoreCase = true),
                )
            }
        }
    }

    suspend fun loadStoreApp(packageName: String): AppInfo? =
        withContext(Dispatchers.IO) {
            // Returns null when loadApp finds nothing or rejects the fetched package.
            lock.withLock { loadApp(packageName)?.details }
        }

    suspend fun findStoreApp(packageName: String): AppResult? {
        val item = withContext(Dispatchers.IO) {
            lock.withLock {
                // The loaded app is kept only if its package equals the requested name, so a
                // remapped name from resolvePackageName yields null here.
                loadApp(resolvePackageName(packageName))
                    ?.takeIf { it.app.packageName == packageName }
                    ?.details
            }
        } ?: return null
        // Reads the cache again after the lock is released; app stays null if no entry was stored.
        val cached = appsByPackage[packageName]
        val app = cached?.app
        if (app == null) return null
        // Paid offers are filtered out: an app passes only if it is free or its offerType is zero
        // or less.
        if (!app.isFree && app.offerType > 0) return null
        return AppResult(
            sourceId = "google_play",
            sourceName = "Google Play TV",
            name = item.name,
            packageName = item.packageName,
            versionName = item.versionName,
            iconUrl = item.iconUrl,
            appId = item.id,
            versionCode = item.versionCode,
        )
    }

    /**
     * The user's stored choice wins; without one, the default comes from the google_play source
     * entry, or false if there is no such entry.
     */
    fun isSourceEnabled(): Boolean =
        context.getSharedPreferences("store_sources", Context.MODE_PRIVATE)
            .getBoolean(
                "source_google_play_enabled",
                StoreSources.findById("google_play")?.enabledByDefault ?: false,
            )

    fun loadApp(packageName: String): ResolvedGooglePlayApp? {
        // A cached entry is returned only if it came from a full details fetch; a partial entry
        // leads to a new fetch.
        appsByPackage[packageName]?.takeIf { it.fullDetails }?.let { return it }
        // The result is rejected when the returned package is blank or differs from the requested
        // one, and is then cached as full details.
        val app = AppDetailsHelper(getAuthData())
            .using(client)
            .getAppByPackageName(packageName)
            .takeUnless { it.packageName != packageName || it.packageName.isBlank() }
        return app?.let { cacheApp(it, true) }
    }

    /**
     * Runs block with a fresh ScopeContext installed in the tracker's scope state and restores the
     * previous holder afterwards, so nested calls keep the outer scope.
     */
    suspend fun <T> httpScope(block: () -> T): T {
        val scope = ScopeContext(currentCoroutineContext())
        val tracker = client.rateLimitTracker
        val scopeState = tracker.scopeState
        val holder = scopeState.get()
        scopeState.set(ScopeHolder(scope))
        return try {
            // The rate-limit check runs before block, so a limited state throws before any request
            // is made.
            tracker.checkRateLimit()
            block().also {
                scope.release()
                // The call can still fail after block returns if a failure was recorded in the
                // holder while block ran.
                scopeState.get()?.failure?.let { throw it }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (cause: Exception) {
            scope.release()
            // A failure recorded in the holder takes precedence over the exception block threw.
            throw scopeState.get()?.failure ?: cause
        } finally {
            // The previous holder is put back, or the state is removed if there was none, on
            // success and on failure alike.
            if (holder == null) scopeState.remove() else scopeState.set(holder)
        }
    }

    suspend fun download(resolved: ResolvedGooglePlayApp): List<AppEntry> {
        // A version code of zero or less means there is no version to buy, so no request is made.
        if (resolved.app.versionCode <= 0L) throw LookupException(LookupStatus.UNAVAILABLE)
        // At most two attempts; each gets a fresh flag that purchase sets once sign-in has
        // succeeded.
        repeat(2) { attempt ->
            val retried = Ref.BooleanRef()
            try {
                return httpScope { purchase(retried, resolved) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Errors are mapped to LookupException: an existing one is kept, a not-purchased
                // error becomes PURCHASE_REQUIRED, and anything else becomes UNAVAILABLE with the
                // original as its cause.
                val lookup = e as? LookupException ?: if (e is InternalException.AppNotPurchased) {
                    LookupException(LookupStatus.PURCHASE_REQUIRED, cause = e)
                } else {
                    LookupException(LookupStatus.UNAVAILABLE, cause = e)
                }
                // A status code is present only when the cause is an HttpStatusError.
                val status = (lookup.cause as? HttpStatusError)?.statusCode
                // Retry only when the 401 came after getAuthData returned, which is what
                // retried marks, and only on the first attempt. Every other failure,
                // including a second 401, is thrown as is.
                if (!retried.element || attempt != 0 || status != 401) throw lookup
                // A 401 on the first attempt drops the stored anonymous session so the next attempt signs in again.
                currentCoroutineContext().ensureActive()
                // The retry is subject to the same rate limit as the first attempt.
                client.rateLimitTracker.checkRateLimit()
                Log.w("GreenLineGooglePlay", "Google Play HTTP 401; refreshing anonymous authentication once")
                // commit writes synchronously, so getAuthData on the next attempt finds no stored
                // session and signs in again.
                context.getSharedPreferences("google_play_source", Context.MODE_PRIVATE).edit()
                    .remove("anonymous_auth")
                    .remove("auth_created_at")
                    .commit()
            }
        }
        throw LookupException(LookupStatus.AUTHENTICATION)
    }

    /** The files of [resolvedGooglePlayApp]'s version that Google Play delivers (StoreTaskRunner's kind 8). */
    fun purchase(purchaseState: Ref.BooleanRef, resolvedGooglePlayApp: ResolvedGooglePlayApp): List<AppEntry> {
        // Sign-in happens before the flag is set, so a failed sign-in is never treated as a
        // retryable 401.
        val playAuthData = getAuthData()
        purchaseState.element = true
        val purchaseHelper = PurchaseHelper(playAuthData).using(client)
        val packageName = resolvedGooglePlayApp.app.packageName
        val app = resolvedGooglePlayApp.app
        val localizedFiles = purchaseHelper.purchase(packageName, app.versionCode, app.offerType)
        val playFileList = ArrayList<AppEntry>()
        localizedFiles.forEach { playFile ->
            if (playFile.type == PlayFile.Type.SPLIT || playFile.type == PlayFile.Type.BASE) {
                // The third field of AppEntry is passed an empty string.
                val appEntry = AppEntry(playFile.url, playFile.size, "")
                playFileList.add(appEntry)
            }
        }
        val list = DownloadEntries.normalized(playFileList)
        // If nothing is left after normalization, the error is INCOMPATIBLE rather than an empty
        // result.
        if (list.isEmpty()) {
            throw DownloadException(DownloadError.INCOMPATIBLE)
        }
        return list
    }

    fun resolvePackageName(packageName: String): String {
        // Only this one package name can be remapped; every other name is returned unchanged.
        if (packageName != "com.google.android.youtube") return packageName
        val installed =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0L),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(packageName, 0)
                }
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            } catch (e: SecurityException) {
                true
            }
        // Example: with the phone app not installed, "com.google.android.youtube" becomes
        // "com.google.android.youtube.tv".
        return if (!installed && packageName == "com.google.android.youtube") {
            "com.google.android.youtube.tv"
        } else {
            packageName
        }
    }

    fun getAuthData(): AuthData {
        val authPrefs = context.getSharedPreferences("google_play_source", Context.MODE_PRIVATE)
        val cachedJson = authPrefs.getString("anonymous_auth", null)
        // A stored value that fails to parse counts as absent instead of throwing.
        val cached = cachedJson?.let { runCatching { json.fromJson(it, AuthData::class.java) }.getOrNull() }
        // A missing timestamp reads as 0, so its age far exceeds the limit and a new sign-in
        // follows.
        val cachedAt = authPrefs.getLong("auth_created_at", 0L)
        if (
            cached != null &&
                !cached.email.isNullOrBlank() &&
                System.currentTimeMillis() - cachedAt < 3_600_000L
        ) {
            return cached
        }
        // The sign-in request body is the device property set serialized to UTF-8 JSON.
        val body = json.toJson(getDeviceInfo(context)).toByteArray(Charsets.UTF_8)
        val response = client.postAuth("https://auroraoss.com/api/auth", body)
        // A failed HTTP status and a reply without an email both end as AUTHENTICATION errors.
        if (!response.isSuccessful) throw LookupException(LookupStatus.AUTHENTICATION)
        val auth = json.fromJson(String(response.responseBytes, Charsets.UTF_8), AuthData::class.java)
        if (auth.email.isNullOrBlank()) throw LookupException(LookupStatus.AUTHENTICATION)
        // The session and its creation time are saved together, so the one-hour check measures
        // from this sign-in.
        authPrefs.edit()
            .putString("anonymous_auth", json.toJson(auth))
            .putLong("auth_created_at", System.currentTimeMillis())
            .apply()
        return auth
    }

    private fun getDeviceInfo(context: Context): Properties {
        val contextWrapper = ContextWrapper(context)
        val config = contextWrapper.resources.configuration
        val metrics = contextWrapper.resources.displayMetrics
        val activityManager =
            contextWrapper.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val properties: Properties = Properties().apply {
            // Each compute call on the empty Properties simply stores the value the lambda
            // returns.
            compute("UserReadableName") { _, _ -> Build.DEVICE + "-greenline-tv" }
            compute("Build.HARDWARE") { _, _ -> Build.HARDWARE }
            // The radio version can be null, and "unknown" is sent in that case.
            compute("Build.RADIO") { _, _ -> Build.getRadioVersion() ?: "unknown" }
            compute("Build.FINGERPRINT") { _, _ -> Build.FINGERPRINT }
            compute("Build.BRAND") { _, _ -> Build.BRAND }
            compute("Build.DEVICE") { _, _ -> Build.DEVICE }
            compute("Build.VERSION.SDK_INT") { _, _ -> Build.VERSION.SDK_INT.toString() }
            compute("Build.VERSION.RELEASE") { _, _ -> Build.VERSION.RELEASE }
            compute("Build.MODEL") { _, _ -> Build.MODEL }
            compute("Build.MANUFACTURER") { _, _ -> Build.MANUFACTURER }
            compute("Build.PRODUCT") { _, _ -> Build.PRODUCT }
            compute("Build.ID") { _, _ -> Build.ID }
            compute("Build.BOOTLOADER") { _, _ -> Build.BOOTLOADER }
            compute("TouchScreen") { _, _ -> config.touchscreen.toString() }
            compute("Keyboard") { _, _ -> config.keyboard.toString() }
            compute("Navigation") { _, _ -> config.navigation.toString() }
            // The mask keeps only the screen-size bits of screenLayout.
            compute("ScreenLayout") { _, _ -> (config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).toString() }
            compute("HasHardKeyboard") { _, _ -> (config.keyboard == Configuration.KEYBOARD_QWERTY).toString() }
            // Any navigation type except none or undefined counts as five-way navigation.
            compute("HasFiveWayNavigation") { _, _ ->
                (config.navigation != Configuration.NAVIGATION_NONAV && config.navigation != Configuration.NAVIGATION_UNDEFINED).toString()
            }
            compute("Screen.Density") { _, _ -> metrics.densityDpi.toString() }
            compute("Screen.Width") { _, _ -> metrics.widthPixels.toString() }
            compute("Screen.Height") { _, _ -> metrics.heightPixels.toString() }
            compute("Platforms") { _, _ -> Build.SUPPORTED_ABIS.joinToString(separator = ",") }
            compute("Features") { _, _ ->
                contextWrapper.packageManager.systemAvailableFeatures
                    .mapNotNull { it.name }
                    .joinToString(separator = ",")
            }
            compute("Locales") { _, _ ->
                contextWrapper.assets.locales
                    .filter { it.isNotBlank() }
                    .joinToString(separator = ",") { it.replace('-', '_') }
            }
            compute("SharedLibraries") { _, _ ->
                contextWrapper.packageManager.systemSharedLibraryNames
                    ?.joinToString(separator = ",")
                    .orEmpty()
            }
            compute("GL.Version") { _, _ ->
                activityManager.deviceConfigurationInfo.reqGlEsVersion.toString()
            }
            // The entries from here on are fixed strings that do not depend on the device.
            compute("GL.Extensions") { _, _ -> "" }
            compute("Client") { _, _ -> "android-google" }
            compute("GSF.version") { _, _ -> "203615037" }
            compute("Vending.version") { _, _ -> "82201710" }
            compute("Vending.versionString") { _, _ -> "22.0.17-21 [0] [PR] 332555730" }
            compute("Roaming") { _, _ -> "mobile-notroaming" }
            compute("TimeZone") { _, _ -> "Europe/Moscow" }
            compute("CellOperator") { _, _ -> "310" }
            compute("SimOperator") { _, _ -> "38" }
        }
        return properties
    }

    /**
     * Synchronized so that the compare-and-replace of a package's entry cannot interleave with
     * another call.
     */
    @Synchronized
    fun cacheApp(source: App, fullDetails: Boolean): ResolvedGooglePlayApp {
        val cached = appsByPackage[source.packageName]
        if (cached != null) {
            val cachedVersion = cached.app.versionCode
            val cachedFullDetails = cached.fullDetails
            val sourceVersion = source.versionCode
            // An existing entry is kept if its version is newer, or if the version is the same and
            // it has full details while the new one does not. Example: cached v10 full plus new
            // v10 partial keeps the cache, while new v11 partial replaces it.
            if (cachedVersion > sourceVersion || (
                    cachedVersion == sourceVersion &&
                        cachedFullDetails &&
                        !fullDetails
                    )
            ) {
                return cached
            }
        }
        // Negative ids in their own range keep these apps apart from other catalog ids.
        val stableId = -3_000_000 - (source.packageName.hashCode().toLong().absoluteValue % 1_000_000L).toInt()
        // Artwork URLs are upgraded from http to https, ignoring case.
        val icon = source.iconArtwork.url.replace("http://", "https://", ignoreCase = true)
        // An empty description falls back to the short description, and an empty short description
        // falls back to the first line of the description.
        val description = source.description.trim().ifBlank { source.shortDescription.trim() }
        val shortDescription = source.shortDescription.trim().ifBlank {
            description.lineSequence().firstOrNull().orEmpty()
        }
        // The cover comes first with order 0, and each screenshot's order is the list size when it
        // is added. distinctBy then keeps the first entry for each URL, so the order numbers can
        // have gaps.
        val images = buildList {
            source.coverArtwork.url.replace("http://", "https://", ignoreCase = true)
                .takeIf { it.isNotBlank() }?.let {
                    add(MediaEntry(it, 0, "TV_SCREENSHOT", "LANDSCAPE"))
                }
            source.screenshots.forEach { artwork ->
                val imageUrl = artwork.url.replace("http://", "https://", ignoreCase = true)
                if (imageUrl.isNotBlank()) add(
                    MediaEntry(
                        url = imageUrl,
                        order = size,
                        type = "SCREENSHOT",
                        orientation = if (artwork.width >= artwork.height) "LANDSCAPE" else "PORTRAIT",
                    ),
                )
            }
        }.distinctBy(MediaEntry::url)
        val rating2 = source.rating
        // The total count is the sum of the five star buckets.
        val ratingTotal = rating2.oneStar +
            rating2.twoStar +
            rating2.threeStar +
            rating2.fourStar +
            rating2.fiveStar
        // An average outside 0.1..5 gives no rating at all, so an unrated app has a null rating.
        val rating = source.rating.average.takeIf { it in 0.1f..5f }?.let { average ->
            StoreRating(
                average = average,
                count = ratingTotal,
                five = source.rating.fiveStar,
                four = source.rating.fourStar,
                three = source.rating.threeStar,
                two = source.rating.twoStar,
                one = source.rating.oneStar,
                sourceName = "Google Play TV",
            )
        }
        // The store's own download text wins; otherwise a positive install count is formatted, and
        // anything else gives an empty string.
        val installs = source.downloadString.trim().ifBlank {
            source.installs.takeIf { it > 0 }?.let { formatInstalls(it) }.orEmpty()
        }
        val info = AppInfo(
            id = stableId,
            name = source.displayName,
            packageName = source.packageName,
            iconUrl = icon,
            shortDescription = shortDescription,
            size = source.size.toFloat(),
            minSdk = 0,
            versionCode = source.versionCode,
            developer = source.developerName.ifBlank { "Google Play TV" },
            versionName = source.versionName,
            description = description,
            screenshots = images,
            release = Release(source.developerName.ifBlank { "Google Play TV" }, "Google Play TV"),
            rating = rating,
            downloads = installs,
            contentRating = source.contentRating.title.trim(),
            changes = source.changes.trim(),
            updated = source.updatedOn.trim(),
            targetSdk = source.targetSdk,
        )
        val resolved = ResolvedGooglePlayApp(
            source,
            fullDetails,
            AppListing(
                id = stableId,
                name = source.displayName,
                packageName = source.packageName,
                iconUrl = icon,
                versionCode = source.versionCode,
                versionName = source.versionName,
                sourceId = "google_play",
                sourceName = "Google Play TV",
            ),
            info,
        )
        // Both maps are updated together, so an id looked up in appsById leads to the same entry
        // as its package.
        appsByPackage[source.packageName] = resolved
        appsById[stableId] = resolved
        return resolved
    }

    companion object {
        /**
         * Integer division truncates: 2_500_000 gives "2 млн+", 1_999 gives "1 тыс.+", and 999
         * gives "999+".
         */
        @JvmStatic
        fun formatInstalls(value: Long): String =
            when {
                value >= 1_000_000_000L -> "${value / 1_000_000_000L} млрд+"
                value >= 1_000_000L -> "${value / 1_000_000L} млн+"
                value >= 1_000L -> "${value / 1_000L} тыс.+"
                else -> "$value+"
            }
    }
}
