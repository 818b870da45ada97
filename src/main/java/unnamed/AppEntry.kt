package unnamed

/**
 * A file to download for an app: [sha256] is the checksum the source gives (SHA-256, SHA-1 or
 * MD5 by its length), [format] "apk", "xapk", … where known. [packageName] and [versionCode] are
 * what the file must hold, where the source says; for Aptoide's files, [storeInfo] what the
 * download must hold and [hashSha1] the split APK's SHA-1.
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
)
