package unnamed

/** An app of an F-Droid-style repository: its listing, details, APK files and web page. */
data class FdroidRepoApp(
    val catalogEntry: AppListing,
    val details: AppInfo,
    val files: List<AppEntry>,
    val pageUrl: String,
)
