/*
 * Keeps a single in-memory featured-app catalog and answers lookups against it by package name or
 * display name. The first call builds a CatalogRefreshStore from the first usable source among a
 * saved snapshot, a downloaded catalog file, the bundled asset and an empty list. validate gives
 * the store a network fetch callback that sends an ETag and an atomic-file snapshot writer. When
 * the catalog fingerprint changes, it publishes the new fingerprint on changes and calls
 * LauncherChannelWork.update.
 */
package dev.prinevan.openstore.data.catalog

import android.content.Context
import android.util.AtomicFile
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.LauncherChannelWork

object FeaturedCatalog {
    const val REMOTE_URL = "https://catalog.example/api/store/featured-apps.json"
    const val REFRESH_INTERVAL_MS = 60 * 60 * 1000L

    private const val ASSET_PATH = "catalog/featured_apps.json"
    private const val CACHE_FILE_NAME = "featured_catalog_snapshot.json"
    private const val NETWORK_TIMEOUT_MS = 8_000

    private val gson = Gson()
    /**
     * Starts as an empty string, so collectors see that value until the first validation that
     * changes the fingerprint.
     */
    private val _changes = MutableStateFlow("")

    val changes: StateFlow<String> = _changes

    @Volatile
    private var store: CatalogRefreshStore? = null

    /**
     * Synchronized together with the volatile field, so only the first caller builds the store and
     * later calls return at the early exit.
     */
    @Synchronized
    private fun getStore(context: Context): CatalogRefreshStore {
        store?.let { return it }

        // A read or parse failure gives null, and so does a snapshot without schemaVersion 1 or
        // with null apps, which leads to the fallback catalog.
        val cached = runCatching {
            AtomicFile(File(context.filesDir, CACHE_FILE_NAME)).openRead()
                .bufferedReader().use { gson.fromJson(it, CatalogSnapshot::class.java) }
        }.getOrNull()?.takeIf { it.catalog?.schemaVersion == 1 && it.catalog?.apps != null }

        // Falls back to the downloaded catalog file, then to the bundled asset.
        val catalog = runCatching {
            parseCatalog(File(context.filesDir, "featured_apps.json").reader().use { it.readText() })
        }.getOrNull() ?: runCatching {
            context.assets.open(ASSET_PATH).bufferedReader().use { parseCatalog(it.readText()) }
        }.getOrNull() ?: FeaturedCatalogFile(apps = emptyList())

        // A valid saved snapshot wins; otherwise the fallback catalog is wrapped in a fresh
        // snapshot.
        return CatalogRefreshStore(cached ?: CatalogSnapshot(catalog)).also { store = it }
    }

    /**
     * For example, a catalog id "Foo" gives "catalog:foo", while an unknown " Com.X " gives
     * "package:com.x".
     */
    fun canonicalGroupKey(context: Context, packageName: String): String =
        findByPackage(context, packageName)
            ?.id?.takeIf { it.isNotBlank() }
            ?.lowercase()?.let { "catalog:$it" }
            ?: "package:${packageName.trim().lowercase()}"

    fun findByPackage(context: Context, packageName: String): FeaturedCatalogApp? {
        // Both the query and each catalog package name are trimmed and lowercased, so matching
        // ignores case and surrounding spaces.
        val key = packageName.trim().lowercase()
        if (key.isBlank()) return null

        return load(context).apps?.firstOrNull { app ->
            app.allPackageNames()
                .map { it.trim().lowercase() }
                .contains(key)
        }
    }

    fun findExactByName(context: Context, name: String): FeaturedCatalogApp? {
        val key = normalizeCatalogName(name)
        if (key.isBlank()) return null

        return load(context).apps?.firstOrNull { app ->
            buildList {
                addAll(app.lookupNames())
                add(app.displayTitle())
                app.title?.en?.let { add(it) }
            }.any { normalizeCatalogName(it) == key }
        }
    }

    fun load(context: Context): FeaturedCatalogFile = getStore(context).snapshot.catalog

    /**
     * Example: validated 20 minutes ago gives a 40-minute delay, and 0.5 s left is raised to 1 s.
     * A negative age or one past the interval gives 60 s.
     */
    fun nextValidationDelay(context: Context): Long {
        val age = System.currentTimeMillis() - getStore(context).snapshot.validatedAt
        return if (age in 0L until REFRESH_INTERVAL_MS) {
            (REFRESH_INTERVAL_MS - age).coerceAtLeast(1_000L)
        } else {
            60_000L
        }
    }

    /**
     * Malformed JSON, a wrong schema or null apps all yield null, so callers can fall through to
     * the next source.
     */
    internal fun parseCatalog(raw: String): FeaturedCatalogFile? = runCatching {
        gson.fromJson(raw, FeaturedCatalogFile::class.java)
    }.getOrNull()?.takeIf { it.schemaVersion == 1 && it.apps != null }

    fun refreshNow(context: Context) = validate(context, force = true)

    /**
     * If an entry has no package names, the result falls back to the queried name exactly as
     * passed.
     */
    fun relatedPackageNames(context: Context, packageName: String): List<String> {
        return findByPackage(context, packageName)
            ?.allPackageNames()
            ?.ifEmpty { null }
            ?: listOf(packageName)
    }

    /**
     * Refresh is needed when the catalog was never validated, when the clock is earlier than
     * validatedAt, or when the interval has elapsed.
     */
    internal fun shouldRefresh(validatedAt: Long, now: Long, intervalMs: Long) =
        validatedAt <= 0L || now < validatedAt || now - validatedAt >= intervalMs

    fun validate(context: Context, force: Boolean = false): Boolean {
        val store = getStore(context)
        // Captured before the store may replace the snapshot, so a change can be detected
        // afterwards.
        val oldFingerprint = store.snapshot.catalog.catalogFingerprint()
        val ok = store.validate(
            System.currentTimeMillis(),
            force,
            { etag ->
                val connection = URL(REMOTE_URL).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = NETWORK_TIMEOUT_MS
                    connection.readTimeout = NETWORK_TIMEOUT_MS
                    connection.useCaches = false
                    // Only a 200 body is parsed; any other code, such as a 304 for a matching
                    // ETag, gives a null catalog with that code.
                    etag?.let { connection.setRequestProperty("If-None-Match", it) }

                    val code = connection.responseCode
                    val catalog = if (code == 200) {
                        connection.inputStream.bufferedReader().use { parseCatalog(it.readText()) }
                    } else {
                        null
                    }
                    CatalogResponse(code, catalog, connection.getHeaderField("ETag"))
                } finally {
                    connection.disconnect()
                }
            },
            { snapshot ->
                val file = AtomicFile(File(context.filesDir, CACHE_FILE_NAME))
                val s = file.startWrite()
                try {
                    s.write(gson.toJson(snapshot).toByteArray())
                    file.finishWrite(s)
                } catch (t: Throwable) {
                    file.failWrite(s)
                    throw t
                }
            },
        )
        if (ok) {
            val newFingerprint = store.snapshot.catalog.catalogFingerprint()
            // An unchanged fingerprint triggers no notification or launcher update.
            if (oldFingerprint != newFingerprint) {
                _changes.value = newFingerprint
                LauncherChannelWork.update(context)
            }
        } else {
            Log.i(TAG, "Проверка не удалась, сохранён последний полный каталог")
        }

        return ok
    }

    private const val TAG = "FeaturedCatalog"
}
