package unnamed

/**
 * An Appteka app as ApptekaSource caches it: the search entry's fields, with [details] and the
 * download [links] once its details are loaded. [localId] is the id the app uses for it,
 * [appId] Appteka's own, [linkPage] its page on appteka.store; [updatedAt] is in epoch seconds.
 */
data class AppRecord(
    val appId: String,
    val localId: Int,
    val packageName: String,
    val label: String,
    val iconUrl: String,
    val versionCode: Long,
    val versionName: String,
    val size: Long,
    val minSdk: Int,
    val downloads: Long,
    val updatedAt: Long,
    val abis: List<String>,
    val details: AppInfo?,
    val links: List<AppEntry>?,
    val linkPage: String,
)
