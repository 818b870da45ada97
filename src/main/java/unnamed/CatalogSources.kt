package unnamed

import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import dev.prinevan.openstore.data.catalog.allPackageNames

/** One try of the catalog path: [packageName] in the source [sourceId]. */
data class CaseAttempt(@JvmField val sourceId: String, @JvmField val packageName: String)

/**
 * What the catalog path found: [app] and its [files] in [sourceId] under [packageName];
 * [resolvedPackageName] is the package name that answered.
 */
data class CatalogEntry(
    @JvmField val resolvedPackageName: String,
    @JvmField val sourceId: String,
    @JvmField val packageName: String,
    @JvmField val app: AppInfo,
    @JvmField val files: List<AppEntry>?,
)

/** The sources that the featured catalog names for an app (its sourceHints). */
object CatalogSources {
    /** The featured catalog's app of [packageName] when the catalog names sources for it, else null. */
    fun findById(packageName: String): FeaturedCatalogApp? =
        FeaturedCatalog.findByPackage(AppContext.context(), packageName)
            ?.takeIf { app -> app.sourceHints.orEmpty().any { it.isNotBlank() } }

    /** Each named source in the catalog's order, with [packageName] first, then the app's other package names. */
    fun attempts(app: FeaturedCatalogApp, packageName: String): List<CaseAttempt> {
        val packageNames = (listOf(packageName) + app.allPackageNames()).distinct()
        return app.sourceHints.orEmpty().filter { it.isNotBlank() }.distinct()
            .flatMap { sourceId -> packageNames.map { CaseAttempt(sourceId, it) } }
    }
}
