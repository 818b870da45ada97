/*
 * Top-level catalog holding the app list; schemaVersion defaults to 1.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedCatalogFile(
    val schemaVersion: Int = 1,
    val catalogVersion: String? = null,
    val updatedAt: String? = null,
    val apps: List<FeaturedCatalogApp>? = null
)
