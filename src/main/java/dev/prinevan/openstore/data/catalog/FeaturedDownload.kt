/*
 * Describes one downloadable file; only url is required, and type defaults to apk.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedDownload(
    val url: String,
    val fileName: String? = null,
    val sha256: String? = null,
    val size: Long? = null,
    val abi: List<String>? = null,
    val versionCode: Long? = null,
    val type: String = "apk"
)
