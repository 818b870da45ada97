/*
 * Drives the main activity with remote key events on a landscape TV configuration, then checks the
 * texts on screen and the route the navigation controller ends on. Before each test, acceptTerms
 * stores an accepted terms version and leaves touch mode. After each test, drain idles whatever
 * work is still queued. Each key press goes through key, which sends a down and up pair and then
 * calls frame. shown and waitUntil also call frame, so Compose lays out each change before the
 * texts are read. Tests that depend on background loading poll with waitUntil instead of waiting a
 * fixed time.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Picture
import android.net.Uri
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.TvDevice
import stubs.TvMedia
import stubs.TvRunner

/** The search screen and the home feed as a user drives them with the remote, over the stand-ins' sample data. */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A TV whose user has accepted the terms: no touch mode, the remote's keys drive the focus. */
    @Before
    fun acceptTerms() {
        TvDevice.leanback()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // commit writes synchronously, so the accepted version is stored before launch builds the
        // activity.
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
    }

    /**
     * Idling after each test keeps queued work from running into the next one.
     */
    @After
    fun drain() = TvDevice.idle()

    /**
     * A non-null uri becomes the intent's data, which is how the deep-link tests start a search.
     * setup() takes the activity through create, start and resume before get returns it.
     */
    private fun launch(uri: String? = null): Activity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(context, MainActivity::class.java).apply { if (uri != null) data = Uri.parse(uri) },
    ).setup().get()

    /** Idles and draws a frame, as the TV's screen does: Compose lays out what changed as it draws. */
    private fun Activity.frame() {
        TvDevice.idle()
        // The decor view is drawn into a throwaway Picture of its own size. Only the drawing pass
        // matters, because that is when Compose lays out. The recording itself is discarded.
        window.decorView.let { it.draw(Picture().beginRecording(it.width, it.height)) }
    }

    private fun Activity.key(code: Int) {
        // Sends a whole press, so handlers that react to either the down or the up event both see
        // it.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        frame()
    }

    /** Shows frames until [done] holds, as the stand-ins answer on their own threads. */
    private fun Activity.waitUntil(done: () -> Boolean) {
        // The deadline is sixty seconds. The assertion message lists the texts on screen, showing
        // where the wait stopped.
        val end = System.currentTimeMillis() + 60_000L
        while (!done()) {
            assertTrue("timed out on ${TvDevice.texts(this)}", System.currentTimeMillis() < end)
            frame()
            // The 50 ms pause between frames lets the other threads make progress instead of
            // spinning.
            Thread.sleep(50L)
        }
    }

    /** The texts on screen besides the search bar's hint. */
    private fun Activity.shown(): List<String> {
        frame()
        // Kotlin's minus with a single element removes only its first occurrence, so a second copy
        // of the hint would remain.
        return TvDevice.texts(this) - "Поиск приложений"
    }

    @Test
    fun theHomeFeedShowsTheFeaturedCardsInTheirOrderAndAVideoCardOpensItsVideo() {
        val activity = launch()
        // The snapshot is kept under the app's context, the first test's in this JVM.
        activity.waitUntil { FeaturedRecommendationCache.hasSnapshot(AppContext.context()) }
        // A focused card shows its name; Down leaves the search bar for the cards.
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Left after Down walks the cards from the leftmost one.
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        // Reads four cards: the first where the focus already sits, each later one after a Right
        // press. single() fails if anything besides the focused card's name is shown.
        val names = (0 until 4).map { index ->
            if (index > 0) activity.key(KeyEvent.KEYCODE_DPAD_RIGHT)
            activity.shown().single()
        }
        assertEquals(listOf("Заметки", "Погода", "Радио", "Трейлер недели"), names)

        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Center on the fourth card, the video card, navigates to its video route.
        assertEquals("video/trailer", TvDevice.route(activity))
    }

    /** The players opened on the catalog's trailer, each one's state. */
    private fun trailerPlayers() = TvMedia.players.map { shadowOf(it) }
        .filter { it.dataSource == DataSource.toDataSource("https://catalog.example/media/trailer.mp4") }.map { it.state }

    @Test
    fun theFeedsHeaderPlaysTheCatalogsVideoAboveTheCards() {
        val activity = launch()
        // Waits until the trailer has exactly one player, and that player is started.
        activity.waitUntil { trailerPlayers() == listOf(ShadowMediaPlayer.State.STARTED) }
        // The header takes no focus: Down still reaches the cards.
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Only one text is shown after Down, the focused card's name, so the playing header added
        // no focusable text.
        assertEquals(1, activity.shown().size)
    }

    @Test
    fun aFocusedCardPlaysItsPreviewVideoUntilTheFocusLeavesIt() {
        val activity = launch()
        activity.waitUntil { FeaturedRecommendationCache.hasSnapshot(AppContext.context()) }
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Three Right presses after Down reach the video card, as the next assertion confirms.
        repeat(3) { activity.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals(listOf("Трейлер недели"), activity.shown())
        // Two trailer players are now started: the header's and the focused card's preview.
        activity.waitUntil { trailerPlayers().count { it == ShadowMediaPlayer.State.STARTED } == 2 }

        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        // Players are listed in creation order. Leaving the card moves its preview player to END,
        // while the header's player, created first, keeps playing.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END), trailerPlayers())
    }

    @Test
    fun aSubmittedQueryListsItsAppsGroupedAcrossStoresAndCenterOpensOne() {
        val activity = launch()
        assertTrue(TvDevice.act(activity, "vlc", true))
        activity.key(KeyEvent.KEYCODE_ENTER)
        // Enter submits the typed query, which becomes the argument of the search route.
        assertEquals("search/vlc", TvDevice.route(activity))
        // Aptoide's and VideoLAN's VLC are one row, Aptoide's chosen for its closer name.
        activity.waitUntil { "Aptoide TV • 3.6.0 • ещё 1 источник" in activity.shown() }
        // The grouped row's app name is the first text shown.
        assertEquals("VLC for Android TV", activity.shown().first())

        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // The app route carries the package, the chosen source and autoInstall=false.
        assertEquals("app/org.videolan.vlc?source=aptoide&autoInstall=false", TvDevice.route(activity))
    }

    @Test
    fun aQueryWithNoMatchSaysSoAndABlankOneOpensNothing() {
        // The q parameter of the deep-link URI starts the search for that query.
        val activity = launch("greenlinestore://search?q=zzqx")
        activity.waitUntil { "Ничего не найдено" in activity.shown() }

        assertTrue(TvDevice.act(activity, "   ", true))
        activity.key(KeyEvent.KEYCODE_ENTER)
        // Submitting a blank query leaves the route on the earlier search.
        assertEquals("search/zzqx", TvDevice.route(activity))
    }

    @Test
    fun aStoreAnsweringAnErrorLeavesTheOthersRows() {
        // RuStore's sample holds an app whose every answer is a 500; "example" finds it there.
        val activity = launch("greenlinestore://search?q=example")
        // The search screen's loader is read from the current back stack entry's ViewModelStore,
        // under the key formed from "search:" and the query.
        val loader = TvDevice.navController(activity).currentBackStackEntry!!.viewModelStore["search:example"] as StoreCatalogLoader
        // Waits on the loader's own finished flag rather than on screen text, so the set of
        // sources read below is complete.
        activity.waitUntil { loader.finished.value }
        // Collects the source ids of every group's sources into one set.
        val sources = loader.results.value.flatMap { group -> group.sources.map { it.sourceId } }.toSet()
        assertTrue(sources.toString(), "aptoide" in sources && "google_play" in sources)
        // The failing store adds no row, while the other stores keep theirs.
        assertFalse(sources.toString(), "rustore" in sources)
        assertTrue(activity.shown().isNotEmpty())
    }
}
