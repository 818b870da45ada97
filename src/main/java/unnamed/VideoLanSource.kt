/*
 * Offers one fixed release of a single package, as both a search result and a details page, only
 * on devices whose ABIs include armeabi-v7a.
 */
package unnamed

import android.os.Build
import java.util.Locale

/**
 * The "videolan" source: VLC for Android, offered as the one release whose APK the app has pinned
 * (its URL, size and SHA-256 in FeaturedStoreResolver, its signing certificate in
 * ApkInstaller.verifyVlcApk), downloaded from download.videolan.org.
 */
class VideoLanSource {
    /** The pinned build is armeabi-v7a only. */
    fun isSupported(): Boolean = "armeabi-v7a" in Build.SUPPORTED_ABIS

    /** VLC when the query, in letters and digits, is part of its name or package name. */
    fun search(query: String): List<AppListing> {
        val needle = normalize(query)
        // Both sides drop case and every character that is not a letter or digit, so "a.b-C"
        // matches "abc". A query that normalizes to empty returns nothing, because an empty needle
        // is contained in every string.
        if (needle.isEmpty() || (!normalize(NAME).contains(needle) && !normalize(PACKAGE_NAME).contains(needle))) {
            return emptyList()
        }
        return listOf(AppListing(ID, NAME, PACKAGE_NAME, "", VERSION_CODE, VERSION_NAME, MIN_SDK, "videolan", "VideoLAN"))
    }

    /** The pinned release's details; null for any other package. */
    fun details(packageName: String): AppInfo? {
        // Only the exact package name matches. The details are built from the constants, not
        // fetched.
        if (packageName != PACKAGE_NAME) return null
        return AppInfo(
            ID, NAME, PACKAGE_NAME, "VideoLAN", "", "", "", 47208378f, MIN_SDK, 0, VERSION_NAME, VERSION_CODE,
            emptyList(), Release("VideoLAN", "VideoLAN"),
        )
    }

    private companion object {
        /** The id FeaturedStoreResolver gives the pinned build. */
        const val ID = -200000001
        const val NAME = "VLC for Android"
        const val PACKAGE_NAME = "org.videolan.vlc"
        const val VERSION_NAME = "3.7.0"
        const val VERSION_CODE = 13070005L
        const val MIN_SDK = 17

        fun normalize(text: String): String = text.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), "")
    }
}
