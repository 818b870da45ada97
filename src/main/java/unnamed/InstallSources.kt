/*
 * Matches store sources by their fixed ids to decide which extra checks a download gets. Every
 * source predicate here compares the id only, except isSplitSet, which also needs every entry to
 * carry store info.
 */
package unnamed

import java.io.File

/** The sources whose files ApkInstaller.installPackageSet checks before installing, by source id. */
object InstallSources {
    /** Aptoide's files from its own store, which carry what the download must hold. */
    @JvmStatic
    fun isSplitSet(source: String?, entries: List<AppEntry>): Boolean =
        source == "aptoide" && entries.isNotEmpty() && entries.all { it.storeInfo != null }

    /**
     * The Nothing return type lets a caller use this in expression position, for example after an
     * elvis operator.
     */
    fun failVerification(): Nothing = throw InstallException("Aptoide: набор APK не прошёл проверку", null)

    /** The source an app's details install from: [source] when one is chosen, else the one whose id or name [sourceName] is. */
    @JvmStatic
    fun resolve(source: String?, sourceName: String): String =
        source ?: StoreSources.SOURCES.firstOrNull { it.id == sourceName || it.displayName == sourceName }?.id ?: sourceName
}

/** The Store catalog ("remote-json"). */
object StoreUtils2 {
    /**
     * Only the source id decides the result; entries is never consulted.
     */
    fun isValidRemoteEntry(source: String?, entries: List<AppEntry>): Boolean = source == "remote-json"
}

/** VideoLAN, whose one pinned release is checked by ApkInstaller.verifyVlcApk. */
object SourceMatcher {
    /**
     * As above, only the source id matters.
     */
    fun isCompatibleAbi(source: String?, entries: List<AppEntry>): Boolean = source == "videolan"
}

/** The Store catalog's check of a downloaded APK: the package and version code its entry gives. */
object ApkStore {
    fun verifyApk(apk: File, entry: AppEntry, packageName: String) {
        // Reads the package name and version code from the file itself.
        val meta = ApkFiles.readMeta(apk)
        // An entry without a version code is checked on package name alone. An entry with code 42
        // against an APK with code 41 fails, and error throws IllegalStateException.
        if (meta.packageName != packageName || (entry.versionCode != null && meta.versionCode != entry.versionCode))
            error("Store: APK не соответствует каталогу")
    }
}
