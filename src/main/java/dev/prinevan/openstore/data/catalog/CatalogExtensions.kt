/*
 * Gives Kotlin callers extension and top-level forms of static functions from the listed file
 * classes. Each one forwards its arguments and returns the target's result unchanged, so results,
 * null handling and thrown exceptions are exactly the target's. An extension receiver is passed as
 * the first argument.
 */
package dev.prinevan.openstore.data.catalog

// The Kotlin callers' forms of the functions in FeaturedCatalogKt, CatalogRefreshStoreKt,
// FeaturedDiagnosticsKt, FeaturedOrderKt and FeaturedPublicationGateKt.

fun FeaturedCatalogApp.allPackageNames(): List<String> = FeaturedCatalogKt.allPackageNames(this)

/**
 * Internal, like featuredFailureReason, so it can be used only inside this module.
 */
internal fun normalizeCatalogName(name: String): String = FeaturedCatalogKt.normalizeCatalogName(name)

fun FeaturedCatalogFile.catalogFingerprint(): String = CatalogRefreshStoreKt.catalogFingerprint(this)

internal fun featuredFailureReason(exception: Exception): FeaturedAttemptReason =
    FeaturedDiagnosticsKt.featuredFailureReason(exception)

fun featuredAttemptLog(entryId: String?, sourceId: String?, reason: FeaturedAttemptReason): String =
    FeaturedDiagnosticsKt.featuredAttemptLog(entryId, sourceId, reason)

/**
 * packageNameOf may return null for an item; how such items are placed is up to FeaturedOrderKt.
 */
fun <T> orderFeatured(file: FeaturedCatalogFile, items: List<T>, packageNameOf: (T) -> String?): List<T> =
    FeaturedOrderKt.orderFeatured(file, items, packageNameOf)

fun <T> orderEligibleFeatured(
    file: FeaturedCatalogFile,
    items: List<T>,
    packageNameOf: (T) -> String?,
    isEligible: (T) -> Boolean,
): List<T> = FeaturedOrderKt.orderEligibleFeatured(file, items, packageNameOf, isEligible)

fun <T> orderFeaturedCandidates(file: FeaturedCatalogFile, items: List<T>, packageNameOf: (T) -> String?): List<T> =
    FeaturedOrderKt.orderFeaturedCandidates(file, items, packageNameOf)

/**
 * A getter with no backing field, so every read asks FeaturedPublicationGateKt again.
 */
val featuredPublicationGate: FeaturedPublicationGate
    get() = FeaturedPublicationGateKt.getFeaturedPublicationGate()
