/*
 * Optional media URLs for a featured item, each defaulting to null.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedMedia(
    val iconUrl: String? = null,
    val posterUrl: String? = null,
    val screenshots: List<String>? = null,
    val previewVideoUrl: String? = null,
)
