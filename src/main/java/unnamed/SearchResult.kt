package unnamed

/** A search's rows across the stores; [cacheable] when they may be kept for the next same query. */
class SearchResult(
    @JvmField val items: List<SearchHit>,
    @JvmField val cacheable: Boolean,
)
