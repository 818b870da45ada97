/*
 * Three optional link strings for a featured item, each defaulting to null.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedLinks(
    val website: String? = null,
    val privacyPolicy: String? = null,
    val sourceCode: String? = null,
)
