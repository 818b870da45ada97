package unnamed

/**
 * A file to download for an app: [sha256] is the checksum the source gives (SHA-256, SHA-1 or
 * MD5 by its length), [format] "apk", "xapk", … where known. [packageName] and [versionCode] are
 * what the file must hold, where the source says; for Aptoide's files, [storeInfo] what the
 * download must hold and [hashSha1] the split APK's SHA-1. [videoLanInfo] marks VideoLAN's one
 * pinned entry.
 */
data class AppEntry(
    @JvmField val url: String,
    @JvmField val size: Long,
    @JvmField val sha256: String,
    @JvmField val format: String? = null,
    @JvmField val packageName: String? = null,
    @JvmField val versionCode: Long? = null,
    @JvmField val storeInfo: StoreInfo? = null,
    @JvmField val hashSha1: String? = null,
) {
    /**
     * The VideoLAN source, on the entry it gives for its pinned release (FeaturedStoreResolver);
     * the download then holds the entry to that release's url, size and SHA-256, and the file to
     * its pins (ApkInstaller.verifyVlcApk). Set after construction, so it is left out of equals:
     * the downloader compares a marked entry with the pinned one.
     */
    @JvmField var videoLanInfo: VideoLanSource? = null
}

/** The download files of one version as a source lists them. */
object DownloadEntries {
    /** The files to download: those with a URL, each URL once. */
    @JvmStatic
    fun normalized(entries: List<AppEntry>): List<AppEntry> = entries.filter { it.url.isNotBlank() }.distinctBy { it.url }
}
