package unnamed

/**
 * The release a featured app offers (FeaturedCatalogSource): its version, the APK's URL, size (0 when
 * not given) and SHA-256 ("" when not given), and the release notes.
 */
data class CatalogDetails(
    @JvmField val versionCode: Long?,
    @JvmField val versionName: String,
    @JvmField val url: String,
    @JvmField val size: Long,
    @JvmField val sha256: String,
    @JvmField val releaseNotes: String,
)
