package unnamed

import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Каталог избранных приложений: отбор, поиск и сборка карточек по данным релиза.
 */
class FeaturedCatalog2(
    private val apps: ServiceFactory,
    private val featureFlag: ServiceFactory,
) {
    private val defaultValue = EmptyCatalogState
    private val fallbackValue = FallbackPolicy(27)

    /**
     * When the flag is off the result is empty. A missing featured block counts as enabled, but
     * the app needs a non-blank version URL or at least one direct download.
     */
    @Suppress("UNCHECKED_CAST")
    fun featuredApps(): List<FeaturedCatalogApp> =
        if (featureFlag.create() as Boolean) (apps.create() as Iterable<FeaturedCatalogApp>).filter {
            it.featured?.enabled != false &&
                (
                    it.versionJsonUrl?.isNotBlank() == true ||
                        it.release?.directDownloads?.isNotEmpty() == true
                    )
        } else emptyList()

    suspend fun findAppByHash(hashCode: Int): List<AppEntry>? {
        // singleOrNull returns null when no app or more than one app has this hash. Apps without a
        // package name are hashed as an empty name.
        val app = featuredApps().singleOrNull { (packageNameOf(it).orEmpty()).hashCode() == hashCode }
        return if (app == null) null else {
            val listing = withContext(Dispatchers.IO) { InstallerParser.CatalogTaskCoroutine(this@FeaturedCatalog2, app) }
            val catalog = listOf(
                AppEntry(
                    listing.id,
                    listing.rating,
                    listing.versionId,
                    "apk",
                    packageNameOf(app),
                    listing.versionCode,
                ),
            )
            catalog
        }
    }

    suspend fun loadCatalogItem(packageName: String): AppInfo2? =
        featuredApps().singleOrNull { packageNameOf(it) == packageName }?.let { app ->
            val listing = withContext(Dispatchers.IO) { InstallerParser.CatalogTaskCoroutine(this@FeaturedCatalog2, app) }
            // The id is the same hash findAppByHash matches, so an item can be found again by its
            // id.
            AppInfo2(
                packageNameOf(app).orEmpty().hashCode(),
                app.displayTitle(),
                packageName,
                "",
                app.media?.iconUrl.orEmpty(),
                app.description?.ru.orEmpty(),
                app.shortDescription?.ru.orEmpty(),
                listing.rating,
                minSdk = app.release?.minSdk ?: 0,
                compileSdk = 0,
                listing.versionName,
                listing.versionCode ?: 0L,
                app.media?.screenshots.orEmpty().mapIndexed { index, url ->
                    MediaEntry(
                        url,
                        index,
                        "SCREENSHOT",
                        "LANDSCAPE",
                    )
                },
                Release("", "Store"),
                listing.releaseNotes,
                "",
            )
        }

    /**
     * Matching is case-insensitive substring search over lookup names, Russian and English titles
     * and the package name. A blank query returns nothing.
     */
    suspend fun searchApps(s: String): List<CatalogEntry2> {
        val query = s.trim().lowercase()
        if (query.isBlank()) return emptyList()
        return featuredApps().filter { app ->
            (
                app.lookupNames() +
                    listOfNotNull(app.title?.ru, app.title?.en, packageNameOf(app))
                ).any { it.lowercase().contains(query) }
        }.mapNotNull { app ->
            val item = try {
                // Each match loads its listing. An IOException drops only that app rather than
                // failing the whole search.
                loadCatalogItem(packageNameOf(app).orEmpty())
            } catch (e: IOException) {
                null
            }
            item?.let {
                CatalogEntry2(
                    it.id(),
                    it.title(),
                    it.subtitle(),
                    it.iconUrl(),
                    it.description(),
                    it.shortDescription(),
                    it.rating(),
                    sourceType = "remote-json",
                    providerName = "Store",
                )
            }
        }
    }

    companion object {
        /**
         * The first listed package name is the one used for lookups, hashing and ids.
         */
        @JvmStatic
        fun packageNameOf(app: FeaturedCatalogApp): String? = app.identity?.packageNames?.firstOrNull()
    }
}
