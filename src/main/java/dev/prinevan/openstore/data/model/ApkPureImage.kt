/*
 * Image reference in which only url is required; the constructor defaults height and width to
 * empty strings.
 */
package dev.prinevan.openstore.data.model

data class ApkPureImage(
    val height: String = "",
    val width: String = "",
    val url: String,
)
