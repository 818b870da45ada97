package unnamed

/**
 * What an Aptoide download must hold: its package, version code, the signer's SHA-1 (lowercase hex,
 * no colons) and the SHA-1 of each split APK.
 */
data class StoreInfo(
    @JvmField val packageName: String,
    @JvmField val versionCode: Long,
    @JvmField val signature: String,
    @JvmField val assetsHashCodes: Set<String>,
)
