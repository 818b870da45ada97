package dev.prinevan.openstore.data.catalog

/**
 * Catalog text with Russian and English variants.
 */
data class LocalizedCatalogText(
    val ru: String = "",
    val en: String = "",
)
