package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.TvDevice
import stubs.TvMedia
import stubs.TvRunner

@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class VideoScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun drain() = TvDevice.idle()

    // The channel's links come from the catalog that the app has fetched.
    private fun launch(uri: String): MainActivity {
        // The refresh must report success; otherwise the test stops here rather than failing later
        // on a missing card.
        assertTrue(FeaturedCatalog.refreshNow(context))
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()
    }

    @Test
    fun theChannelsVideoLinkPlaysTheCardSeeksWithTheRemoteAndReturnsAtItsEnd() {
        val activity = launch("greenlinestore://video/trailer")
        assertTrue(TvDevice.texts(activity).contains("Трейлер недели"))
        // The feed under it, which the link passes through, has released its header's player.
        val player = shadowOf(TvMedia.players.single { shadowOf(it).state != ShadowMediaPlayer.State.END })
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)

        val position = player.currentPositionRaw
        // A full press, down then up, followed by idle so the seek is applied before the position
        // is read again.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        TvDevice.idle()
        assertTrue(player.currentPositionRaw >= position + SEEK_STEP_MS)

        // Running the looper through the clip's whole length lets playback finish, after which the
        // app is back on the search route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TvMedia.DURATION_MS.toLong()))
        assertEquals("search", TvDevice.route(activity))
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }

    @Test
    fun aLinkToNoVideoOnlyCardPlaysNothing() {
        val activity = launch("greenlinestore://video/notes")
        assertTrue(TvDevice.texts(activity).contains("Видео не найдено"))
        assertTrue(TvMedia.describe().isEmpty())
    }
}
