/*
 * Loads a catalog entry for one package from one store source. It returns null when the source is
 * disabled in preferences, is unknown, returns nothing, or reports a different package name.
 * Otherwise it fetches by the remote id and bundles both results.
 */
package unnamed

import android.content.Context

internal class StoreSourceLoader(
    private val repository: FeaturedStoreResolver,
    private val locale: String,
    private val forceRefresh: Boolean,
    private val abis: List<String>,
) {
    suspend fun load(request: CaseAttempt): CatalogEntry? {
        val prefs = AppContext.context().getSharedPreferences("store_sources", Context.MODE_PRIVATE)
        val enabledKey = "source_${request.sourceId}_enabled"
        // An id missing from StoreSources defaults to disabled, but a stored preference still
        // overrides that default.
        val defaultEnabled = StoreSources.findById(request.sourceId)?.enabledByDefault ?: false
        if (!prefs.getBoolean(enabledKey, defaultEnabled)) return null

        val remote = when (request.sourceId) {
            "google_play" -> AppContext.googlePlay().loadStoreApp(request.packageName)
            "rustore" -> repository.api.fetchDetails(locale, request.packageName).body()
            else -> null
        } ?: return null

        if (request.packageName != remote.packageName) return null
        val fetched = repository.fetchFromSource(
            remote.id,
            forceRefresh,
            abis,
            false,
            locale,
            request.sourceId,
        )
        return CatalogEntry("", request.sourceId, request.packageName, remote, fetched)
    }
}
