package unnamed

internal class WarmupTask(
    private val host: PlayerSession,
    private val variant: Byte,  // 0 runs both steps; any other value also marks the session ready
) {
    suspend fun run() {
        when (variant) {
            0.toByte() -> {
                host.prepare()
                host.start()
            }
            else -> {
                host.prepare()
                host.start()
                // Set only after start returns; if either step throws, ready is left unchanged.
                host.ready = true
            }
        }
    }
}
