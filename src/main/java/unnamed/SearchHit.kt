/*
 * Describes one app or catalog video as cards and result lists show it, with the images, labels
 * and flags they draw from. contentId gives a stable identity: the catalog id when there is one,
 * else the package. copyOf builds a copy from a field-by-field mask, taking each field either from
 * the original hit or from the arguments.
 */
package unnamed

/**
 * An app found in a store, as search results, recommendations and the launcher channel show it:
 * [bannerUrl] is its landscape image (a poster when [hasPoster]), [fallbackImageUrl] the image
 * shown when the banner fails.
 */
data class SearchHit(
    @JvmField val entry: AppListing,
    @JvmField val bannerUrl: String? = null,
    @JvmField val fallbackImageUrl: String? = null,
    @JvmField val sourceLabel: String? = null,
    @JvmField val altSourceLabel: String? = null,
    @JvmField val hasPoster: Boolean = false,
    @JvmField val isFeatured: Boolean = false,
    @JvmField val primaryListing: Boolean = false,
    @JvmField val hasOtherSources: Boolean = false,
    @JvmField val previewVideoUrl: String? = null,
    @JvmField val appId: String? = null,
    @JvmField val isSmallest: Boolean = false,
) {
    /**
     * What the launcher and the card lists tell this hit apart by: a catalog video by its catalog
     * id, any other hit by its package.
     */
    fun contentId(): String = appId?.takeIf { it.isNotBlank() }?.let { "video:$it" } ?: entry.packageName

    /**
     * Static so that Java callers can rebuild a hit without named arguments.
     */
    companion object {
        /** A copy with some fields replaced: bit i of [mask] set keeps field i of [hit]. */
        @JvmStatic
        fun copyOf(
            hit: SearchHit, entry: AppListing?, bannerUrl: String?, fallbackImageUrl: String?,
            sourceLabel: String?, altSourceLabel: String?, hasPoster: Boolean, isFeatured: Boolean,
            primaryListing: Boolean, hasOtherSources: Boolean, previewVideoUrl: String?, appId: String?, mask: Int,
        ): SearchHit {
            // and binds tighter than !=, so this tests the masked bit. Example: mask 3 sets bits 0
            // and 1, so entry and bannerUrl come from hit and the rest from the arguments. With
            // bit 0 clear, entry must be non-null or !! throws. isSmallest has no bit and is
            // always kept.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return hit.copy(
                entry = if (keep(0)) hit.entry else entry!!,
                bannerUrl = if (keep(1)) hit.bannerUrl else bannerUrl,
                fallbackImageUrl = if (keep(2)) hit.fallbackImageUrl else fallbackImageUrl,
                sourceLabel = if (keep(3)) hit.sourceLabel else sourceLabel,
                altSourceLabel = if (keep(4)) hit.altSourceLabel else altSourceLabel,
                hasPoster = if (keep(5)) hit.hasPoster else hasPoster,
                isFeatured = if (keep(6)) hit.isFeatured else isFeatured,
                primaryListing = if (keep(7)) hit.primaryListing else primaryListing,
                hasOtherSources = if (keep(8)) hit.hasOtherSources else hasOtherSources,
                previewVideoUrl = if (keep(9)) hit.previewVideoUrl else previewVideoUrl,
                appId = if (keep(10)) hit.appId else appId,
            )
        }
    }
}
