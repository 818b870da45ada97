/*
 * Holds optional release details for a featured app: version, minimum SDK and download links.
 */
package dev.prinevan.openstore.data.catalog

data class FeaturedRelease(
    val versionName: String? = null,
    val versionCode: Long? = null,
    val minSdk: Int? = null,
    val directDownloads: List<FeaturedDownload>? = null,
)
