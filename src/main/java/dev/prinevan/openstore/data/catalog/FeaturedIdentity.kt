/*
 * Names and package lists identifying an app, all nullable and defaulting to null.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedIdentity(
    val officialName: String? = null,
    val packageNames: List<String>? = null,
    val searchAliases: List<String>? = null,
    val blockedPackageNames: List<String>? = null
)
