package unnamed

/** A row of the TV provider's channels: its id, the package that owns it and its internal provider id. */
data class ChannelRow(
    @JvmField val id: Long,
    @JvmField val packageName: String,
    @JvmField val internalProviderId: String,
)
