package unnamed

/** An app offered by one store source, as the details screen and the update check take it. */
data class AppResult(
    @JvmField val sourceId: String?,
    @JvmField val sourceName: String,
    @JvmField val packageName: String,
    @JvmField val name: String,
    @JvmField val versionName: String,
    @JvmField val iconUrl: String,
    @JvmField val appId: Int,
    @JvmField val versionCode: Long,
)
