package dev.prinevan.openstore.data.catalog

// The Kotlin callers' extension forms of the functions in FeaturedCatalogKt and
// CatalogRefreshStoreKt.

fun FeaturedCatalogApp.allPackageNames(): List<String> = FeaturedCatalogKt.allPackageNames(this)

internal fun normalizeCatalogName(name: String): String = FeaturedCatalogKt.normalizeCatalogName(name)

fun FeaturedCatalogFile.catalogFingerprint(): String = CatalogRefreshStoreKt.catalogFingerprint(this)
