package unnamed

/** A store's user rating: the average, the count and, where known, the count per star. */
data class StoreRating(
    @JvmField val average: Float,
    @JvmField val count: Long,
    @JvmField val five: Long? = null,
    @JvmField val four: Long? = null,
    @JvmField val three: Long? = null,
    @JvmField val two: Long? = null,
    @JvmField val one: Long? = null,
    @JvmField val sourceName: String,
)
