package unnamed

/** An app's details page, as one store source gives it. [size] is in bytes. */
data class AppInfo(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val packageName: String,
    @JvmField val developer: String,
    @JvmField val iconUrl: String,
    @JvmField val description: String,
    @JvmField val shortDescription: String,
    @JvmField val size: Float,
    @JvmField val minSdk: Int,
    @JvmField val targetSdk: Int,
    @JvmField val versionName: String,
    @JvmField val versionCode: Long,
    @JvmField val screenshots: List<MediaEntry>,
    @JvmField val release: Release,
    @JvmField val downloads: String = "",
    @JvmField val contentRating: String = "",
    @JvmField val changes: String = "",
    @JvmField val updated: String = "",
    @JvmField val rating: StoreRating? = null,
)
