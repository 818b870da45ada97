/*
 * Handles a seek in the session's current transition when its position is not empty. It writes the
 * selected part to the sink if one is attached. It can also collapse the position to its end,
 * report that to the listener, and clear the playback state.
 */
package unnamed

class PlayerSeekAction(private val session: PlayerSession, private val updatePosition: Boolean) {
    suspend fun run() {
        if (PlaybackPosition.isEmpty(session.transition.position)) return
        val sink = session.sink
        if (sink != null) {
            sink.put(toEntry(selectedPart(session.transition)))
        }
        if (updatePosition) {
            val end = PlaybackPosition.end(session.transition.position)
            // Packing `end` with itself gives a collapsed range at the old end of the position.
            val update = PlayerSession.createValue(session.transition.content, RangeUtils.pack(end, end))
            session.listener.onChange(update)
            session.lastPosition = PlaybackPosition(update.position)
            session.setState(PlaybackState.None)
        }
    }
}
