/*
 * Holds one store listing entry. copyOf rewrites some of its fields, choosing per field by a mask
 * bit between the entry's value and the one passed in; the source id is set to rustore when its
 * bit is clear.
 */
package unnamed

/**
 * An app as a store lists it: what search results, recommendations and the update check show.
 * [sourceId] is the store source's key ("rustore", "fdroid", …), [sourceName] its label;
 * [developer] and [category], where the source gives them, make the launcher channel's description.
 */
data class AppListing(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val packageName: String,
    @JvmField val iconUrl: String,
    @JvmField val versionCode: Long = 0L,
    @JvmField val versionName: String? = null,
    @JvmField val minSdk: Int = 0,
    @JvmField val sourceId: String? = null,
    @JvmField val sourceName: String? = null,
    @JvmField val developer: String? = null,
    @JvmField val category: String? = null,
) {
    companion object {
        /**
         * A copy with some fields replaced: bit i of [mask] set keeps field i of [entry]. The values
         * given stand for name (1), iconUrl (3), versionCode (4), versionName (5) and sourceName
         * (8); a cleared source id (7) marks the entry as RuStore's, the only caller clearing it.
         */
        @JvmStatic
        fun copyOf(entry: AppListing, name: String?, iconUrl: String?, versionCode: Long, versionName: String?, sourceName: String?, mask: Int): AppListing {
            // Bit numbers follow field order: id 0, name 1, packageName 2, iconUrl 3, versionCode
            // 4, versionName 5, minSdk 6, sourceId 7, sourceName 8. Bits 0, 2 and 6 are never
            // read, so id, packageName, minSdk, developer and category always stay.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            // Mask 442 sets bits 1, 3, 4, 5, 7 and 8 and returns an equal copy. Mask 410 clears
            // bit 5 and replaces only versionName. When bit 1 or bit 3 is clear, name or iconUrl
            // must not be null.
            return entry.copy(
                name = if (keep(1)) entry.name else name!!,
                iconUrl = if (keep(3)) entry.iconUrl else iconUrl!!,
                versionCode = if (keep(4)) entry.versionCode else versionCode,
                versionName = if (keep(5)) entry.versionName else versionName,
                sourceId = if (keep(7)) entry.sourceId else "rustore",
                sourceName = if (keep(8)) entry.sourceName else sourceName,
            )
        }
    }
}
