/*
 * Wraps one MediaPlayer per play request and exposes its state to Compose. play tears down the
 * previous player, increments currentId and wires listeners that carry that id, so callbacks from
 * an older request can be told apart. onFinished and release free the decoder; release also marks
 * later info events as ignored. The surface is held on its own so it outlives each player and is
 * handed to every new one.
 */
package unnamed

import android.media.MediaPlayer
import android.view.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * The video player of the video screen: one [MediaPlayer] for the video that [play] was last
 * given. Each play is a request of its own ([currentId]); the listeners of an earlier request do
 * nothing (DismissAction). [firstFrameDrawn] turns true when the video's first frame is drawn, so the
 * poster gives way; [ended] when the video has ended.
 */
class Player {
    /**
     * Incremented once per play; compared against the id captured by each request's listeners.
     */
    @JvmField var currentId = 0
    @JvmField val firstFrameDrawn: MutableState<Boolean> = mutableStateOf(false)
    @JvmField val ended: MutableState<Boolean> = mutableStateOf(false)
    @JvmField var finished = false
    // Set once the player is released: rendering events that arrive later are not told.
    @JvmField var ignoringInfo = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Guards every query and control call, so a player that has not finished preparing is never
     * asked for its position or started.
     */
    private var prepared = false
    private var surface: Surface? = null

    /**
     * Opens [url] and prepares it; playback starts once prepared when [autoPlay] is set, without
     * sound when [muted] is.
     */
    fun play(url: String, autoPlay: Boolean, muted: Boolean = false) {
        // The previous player is freed first, so at most one MediaPlayer exists at a time.
        release()
        val id = ++currentId
        ignoringInfo = false
        finished = false
        firstFrameDrawn.value = false
        ended.value = false
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnInfoListener(MediaInfoListener(this, DismissAction(id, this, 0), 0))
        player.setOnCompletionListener { DismissAction(id, this, 1).invoke() }
        player.setOnPreparedListener {
            // A prepared callback for a superseded request changes nothing.
            if (id == currentId) {
                prepared = true
                if (autoPlay) it.start()
            }
        }
        if (muted) player.setVolume(0f, 0f)
        // The surface last given to setSurface, which may be null, is carried over to the new
        // player.
        player.setSurface(surface)
        player.setDataSource(url)
        // Preparation runs in the background; the prepared listener above sets prepared and starts
        // playback when autoPlay is set.
        player.prepareAsync()
    }

    /** The video ended (or could not be played): its decoder is freed. */
    fun onFinished() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
    }

    /**
     * Stored so each later play hands it to its new player, and passed at once to a current
     * player.
     */
    fun setSurface(surface: Surface?) {
        this.surface = surface
        mediaPlayer?.setSurface(surface)
    }

    /**
     * False before preparation finishes or when there is no player.
     */
    val isPlaying: Boolean get() = prepared && mediaPlayer?.isPlaying == true

    /** Milliseconds played, 0 until prepared. */
    val position: Int get() = if (prepared) mediaPlayer?.currentPosition ?: 0 else 0

    /** The video's length in milliseconds, 0 until prepared. */
    val duration: Int get() = if (prepared) mediaPlayer?.duration ?: 0 else 0

    /** Pauses a playing video, plays a paused one. */
    fun togglePause() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        if (player.isPlaying) player.pause() else player.start()
    }

    /** Moves the playback by [offsetMs], within the video. */
    fun seekBy(offsetMs: Int) {
        val player = mediaPlayer ?: return
        if (!prepared) return
        // Clamped to the video: at 3000 ms an offset of -5000 targets 0, and a target past the end
        // stops at the duration.
        player.seekTo((player.currentPosition + offsetMs).coerceIn(0, player.duration))
    }

    fun release() {
        // This flag is the only difference from onFinished; play resets it for its new request.
        ignoringInfo = true
        onFinished()
    }
}
