package unnamed

/** Who publishes an app ([publisher]) and through which store ([sourceName]). */
data class Release(
    @JvmField val publisher: String,
    @JvmField val sourceName: String,
)
