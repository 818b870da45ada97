package dev.prinevan.openstore.data.catalog

// The Kotlin callers' forms of the functions in FeaturedCatalogKt, CatalogRefreshStoreKt and
// FeaturedDiagnosticsKt.

fun FeaturedCatalogApp.allPackageNames(): List<String> = FeaturedCatalogKt.allPackageNames(this)

internal fun normalizeCatalogName(name: String): String = FeaturedCatalogKt.normalizeCatalogName(name)

fun FeaturedCatalogFile.catalogFingerprint(): String = CatalogRefreshStoreKt.catalogFingerprint(this)

internal fun featuredFailureReason(exception: Exception): FeaturedAttemptReason =
    FeaturedDiagnosticsKt.featuredFailureReason(exception)

fun featuredAttemptLog(entryId: String?, sourceId: String?, reason: FeaturedAttemptReason): String =
    FeaturedDiagnosticsKt.featuredAttemptLog(entryId, sourceId, reason)
