package dev.prinevan.openstore.data.catalog

/**
 * Pairs the resolved items with a flag telling whether the set is complete.
 */
internal data class FeaturedResolution<T>(
    val items: List<T>,
    val complete: Boolean,
)
