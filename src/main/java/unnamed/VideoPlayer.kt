/*
 * Plays one video on a TV, full screen or inside other screens. VideoScreen looks the card up in
 * the catalog and passes its URL to VideoPlayer. VideoPlayer polls the Player twice a second for
 * position, duration and playing state, maps remote keys to pause and seek, and shows the poster
 * until the first frame. VideoSurface starts playback when it enters composition and releases the
 * player when it leaves or the URL changes, while SurfaceListener hands the TextureView's surface
 * to the same player whenever one exists.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.greenline.store.R
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import dev.prinevan.openstore.data.catalog.editorialVideoEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** How far one press of the remote's left or right key moves the video. */
const val SEEK_STEP_MS = 10_000

/**
 * The screen of the route video/{cardId}: the catalog's video-only card [cardId], its poster and
 * then its video, full screen. The video's end returns to where the screen was opened from.
 */
@Composable
fun VideoScreen(activity: MainActivity, cardId: String?, onFinished: () -> Unit) {
    // Recomputed only when cardId changes.
    val entry = remember(cardId) { editorialVideoEntry(FeaturedCatalog.load(activity), cardId) }
    val url = entry?.media?.previewVideoUrl
    // Without an entry or a video URL, the screen shows a message and returns before any Player is
    // created.
    if (entry == null || url == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.video_missing))
        }
        return
    }
    // One Player per screen, kept across recompositions.
    val player = remember { Player() }
    VideoPlayer(player, url, entry.media?.posterUrl, true, Modifier.fillMaxSize(), onFinished, entry.displayTitle())
}

/**
 * A video played by [player] on a surface, with [posterUrl] shown until its first frame is drawn.
 * The remote's centre key pauses and plays, left and right seek by [SEEK_STEP_MS]; the position
 * and [title] are shown over the video. [onFinished] runs when the video has ended.
 */
@Composable
fun VideoPlayer(
    player: Player,
    url: String,
    posterUrl: String?,
    autoPlay: Boolean,
    modifier: Modifier,
    onFinished: (() -> Unit)? = null,
    title: String? = null,
) {
    // Keyed on the player, so onFinished runs once while ended stays true, not on every
    // recomposition.
    if (player.ended.value) {
        LaunchedEffect(player) { onFinished?.invoke() }
    }
    var position by remember { mutableIntStateOf(0) }
    var duration by remember { mutableIntStateOf(0) }
    var playing by remember { mutableStateOf(false) }
    // The main thread's own clock paces the position, as it does the player's callbacks.
    LaunchedEffect(player) {
        withContext(Dispatchers.Main) {
            // Polls every 500 ms until the effect is cancelled when the player leaves composition.
            // The loop has no other exit.
            while (true) {
                position = player.position
                duration = player.duration
                playing = player.isPlaying
                delay(500)
            }
        }
    }
    val focus = remember { FocusRequester() }
    Box(
        modifier.testTag("video-player").focusRequester(focus).onKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
            // Only key-down events are handled. Key-up events and unlisted keys return false, so
            // they go on to other handlers.
            when (event.key) {
                Key.DirectionCenter, Key.Enter, Key.MediaPlayPause -> player.togglePause()
                Key.DirectionLeft, Key.MediaRewind -> player.seekBy(-SEEK_STEP_MS)
                Key.DirectionRight, Key.MediaFastForward -> player.seekBy(SEEK_STEP_MS)
                else -> return@onKeyEvent false
            }
            // Read right away so that the text reflects the key press without waiting up to 500 ms
            // for the next poll.
            position = player.position
            playing = player.isPlaying
            true
        }.focusable()
    ) {
        VideoSurface(player, url, autoPlay, Modifier.fillMaxSize())
        // The poster covers the surface until the first frame is drawn. With a blank URL, the
        // surface shows at once.
        if (!player.firstFrameDrawn.value && !posterUrl.isNullOrBlank()) {
            AsyncImage(posterUrl, null, Modifier.fillMaxSize().testTag("video-poster"), contentScale = ContentScale.Crop)
        }
        Column(Modifier.align(Alignment.BottomStart).padding(48.dp)) {
            if (!title.isNullOrBlank()) Text(title, style = MaterialTheme.typography.headlineSmall)
            val time = formatTime(position) + " / " + formatTime(duration)
            // The paused label appears only once a duration is known: with duration 0, only the
            // time is shown.
            Text(if (playing || duration == 0) time else stringResource(R.string.video_paused) + "  " + time)
        }
    }
    // Requested after composition, once the focusRequester is attached, so remote keys reach this
    // box from the start.
    LaunchedEffect(Unit) { focus.requestFocus() }
}

/**
 * The surface alone: [player] plays [url] while this is shown, on a texture that it draws into,
 * and is released when it leaves; without sound when [muted].
 */
@Composable
fun VideoSurface(player: Player, url: String, autoPlay: Boolean, modifier: Modifier, muted: Boolean = false) {
    // Keyed on player and url. A new url disposes the old effect, releasing the player, and then
    // plays the new video.
    DisposableEffect(player, url) {
        player.play(url, autoPlay, muted)
        onDispose { player.release() }
    }
    // The factory runs once per view. The surface reaches the player through SurfaceListener
    // whenever the texture becomes available, whenever play() was called.
    AndroidView({ context ->
        TextureView(context).apply { surfaceTextureListener = SurfaceListener(player) }
    }, modifier)
}

/** 75000 ms is "1:15". */
fun formatTime(ms: Int): String {
    // Integer division drops leftover milliseconds, and minutes do not roll into hours: 59999
    // gives "0:59" and 3600000 gives "60:00".
    val seconds = ms / 1000
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/** Hands the texture's surface to the player while the view has one. */
private class SurfaceListener(private val player: Player) : TextureView.SurfaceTextureListener {
    /**
     * Kept so that the same Surface can be released when the texture is destroyed.
     */
    private var surface: Surface? = null

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { player.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // The player is detached before the surface is released, so it is never left holding a
        // released surface.
        player.setSurface(null)
        surface?.release()
        surface = null
        // Returning true tells the TextureView to release the SurfaceTexture itself after this
        // call.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
