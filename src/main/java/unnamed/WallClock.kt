/*
 * Two clocks with the same reading, System.currentTimeMillis, usable wherever a () -> Long is
 * expected.
 */
package unnamed

/** The time now, in milliseconds since the epoch: RateLimitTracker's deadlines are kept in it. */
object WallClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}

/** The time now, in milliseconds since the epoch: RateLimitTracker reads a Retry-After date against it. */
object DefaultClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
