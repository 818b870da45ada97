package unnamed

/** A screenshot: [type] "SCREENSHOT" or "TV_SCREENSHOT", [orientation] "LANDSCAPE" or "PORTRAIT". */
data class MediaEntry(
    @JvmField val url: String,
    @JvmField val order: Int,
    @JvmField val type: String,
    @JvmField val orientation: String,
)
