package unnamed

/** A search's rows kept with the time ([System.currentTimeMillis]) they were found. */
class CachedResults(
    @JvmField val timestamp: Long,
    @JvmField val results: List<SearchHit>,
)
