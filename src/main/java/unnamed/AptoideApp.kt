package unnamed

/**
 * An app record of the Aptoide API, as search results and app requests give it. Every field may be
 * missing; sizes are in bytes, dates "yyyy-MM-dd HH:mm:ss" in UTC.
 */
data class AptoideApp(
    val packageName: String? = null,
    val title: String? = null,
    val iconUrl: String? = null,
    val featureGraphic: String? = null,
    val store: Named? = null,
    val developer: Named? = null,
    val file: File? = null,
    val assets: Assets? = null,
    val details: Details? = null,
    val stats: Stats? = null,
    val ageRating: AgeRating? = null,
    val releasedSize: Long? = null,
    val releasedDate: String? = null,
    val updatedDate: String? = null,
    val addedDate: String? = null,
) {
    /** A store, developer, signer or scan status: only its name is read. */
    data class Named(val name: String? = null)

    /** The app's main APK: [path] its download URL, [signer] the signing certificate's SHA-1. */
    data class File(
        val path: String? = null,
        val name: String? = null,
        val version: String? = null,
        val versionCode: Long? = null,
        val size: Long? = null,
        val md5: String? = null,
        val signer: Named? = null,
        val scanStatus: Named? = null,
        val requirements: Requirements? = null,
    )

    data class Requirements(val minSdk: Int? = null, val abis: List<String>? = null)

    /** Extra files: split APKs ([apkFiles]), banners and videos. */
    data class Assets(
        val apkFiles: List<ApkFile>? = null,
        val banners: List<Any>? = null,
        val videos: List<Any>? = null,
    )

    /** A split APK: [hash] is its SHA-1. */
    data class ApkFile(val path: String? = null, val size: Long? = null, val md5: String? = null, val hash: String? = null)

    data class Details(
        val summaryRaw: String? = null,
        val descriptionRaw: String? = null,
        val fullDescription: String? = null,
        val screenshots: List<Image>? = null,
    )

    data class Image(val url: String? = null, val width: Int? = null, val height: Int? = null)

    data class Stats(val rating: Rating? = null, val downloads: Long? = null)

    data class Rating(val average: Double? = null, val count: Long? = null)
}
