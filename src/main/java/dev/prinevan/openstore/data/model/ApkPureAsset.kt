/*
 * Describes a downloadable asset by type and URL, with size and sha1 as strings.
 */
package dev.prinevan.openstore.data.model

data class ApkPureAsset(
    val type: String,
    val url: String,

    val size: String = "",
    val sha1: String = "",
)
