/*
 * Optional enabled flag and ordering value, both null when absent.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedPlacement(
    val enabled: Boolean? = null,
    val order: Int? = null,
)
