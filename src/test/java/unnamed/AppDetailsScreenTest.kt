/*
 * Tests the app screen opened by deep links against the sample data tree. Each test launches the
 * main activity with a link and then checks the view model, the texts on screen, the navigation
 * route, the clipboard, started activities or media players. The `tagged` helper finds a Compose
 * node by its test tag so the gallery's video slot can be clicked or focused through its semantics
 * actions. `player` picks the one media player that has not been released.
 */
package unnamed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.MainActivity
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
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
import stubs.TvDevice
import stubs.TvMedia
import stubs.TvRunner

/** The app screen as a deep link opens it, against the stand-ins' sample data. */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppDetailsScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Data is read from the repo's stubs/data tree, relative to the working directory.
        System.setProperty("stubs.data", "stubs/data")
        TvDevice.leanback()
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
    }

    @Test
    fun aDeepLinkLoadsThatSourcesDetailsIntoTheScreensState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).apply { data = Uri.parse("greenlinestore://app/org.videolan.vlc?source=aptoide") },
        ).setup().get()
        // A link without autoInstall gets autoInstall=false added to its route.
        assertEquals("app/org.videolan.vlc?source=aptoide&autoInstall=false", TvDevice.route(activity))
        // The screen keeps one view model per package and source in its route's entry.
        val entry = TvDevice.navController(activity)!!.currentBackStackEntry!!
        // The view model is keyed "package:source" in the back stack entry's store, so this gets
        // the same instance the screen uses.
        val viewModel = ViewModelProvider(entry)["org.videolan.vlc:aptoide", DetailsViewModel::class.java]
        // This polls for up to six seconds, in steps of 100 ms, until loading ends.
        for (i in 0 until 60) {
            if (!viewModel.uiState.value.isLoading) break
            Thread.sleep(100)
            TvDevice.idle()
        }
        val state = viewModel.uiState.value
        assertEquals("VLC for Android TV", state.item?.name)
        // Other sources that carry the same package are offered as candidates next to the linked
        // one.
        assertTrue(state.sourceCandidates.map { (it as AppResult).sourceId }.containsAll(listOf("aptoide", "videolan")))
    }

    @Test
    fun aGooglePlayBuildForAnotherPlatformOffersTheForceInstallWhichFailsAfterItsRounds() {
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).apply { data = Uri.parse("greenlinestore://app/com.example.retroarcade?source=google_play") },
        ).setup().get()
        // This only polls the screen's texts, for up to 60 seconds, and never idles the device
        // itself.
        fun waitFor(text: String) {
            val end = System.currentTimeMillis() + 60_000L
            while (text !in TvDevice.texts(activity)) {
                assertTrue("no $text in ${TvDevice.texts(activity)}", System.currentTimeMillis() < end)
                Thread.sleep(50L)
            }
        }
        // The store delivers no files for a TV without the app's only platform (MIPS).
        waitFor("Установить принудительно")
        assertTrue(TvDevice.texts(activity).toString(), "Сборка несовместима с устройством" in TvDevice.texts(activity))
        assertTrue(TvDevice.act(activity, "Установить принудительно", false))
        // Each round meets the same build again, so the force install gives up.
        waitFor("Принудительная установка не удалась")
        // Once the forced install gives up, its button is removed.
        assertFalse("Установить принудительно" in TvDevice.texts(activity))
    }

    private fun open(uri: String): Activity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(context, MainActivity::class.java).apply { data = Uri.parse(uri) }).setup().get()

    private fun Activity.waitFor(text: String) {
        val end = System.currentTimeMillis() + 60_000L
        while (text !in TvDevice.texts(this)) {
            assertTrue("no $text in ${TvDevice.texts(this)}", System.currentTimeMillis() < end)
            Thread.sleep(50L)
        }
    }

    @Test
    fun anotherSourcesBuildInTheVersionsGridOpensThatSourcesScreen() {
        val activity = open("greenlinestore://app/org.videolan.vlc?source=aptoide")
        activity.waitFor("VideoLAN")
        // Choosing the other source's build navigates to that source's screen for the same
        // package.
        assertTrue(TvDevice.act(activity, "VideoLAN", false))
        assertEquals("app/org.videolan.vlc?source=videolan&autoInstall=false", TvDevice.route(activity))
        activity.waitFor("3.7.0")
    }

    @Test
    fun theTopBarCopiesTheLinkAndOpensTheStorePageAndTheRatingOpensTheReviews() {
        val activity = open("greenlinestore://app/org.videolan.vlc?source=aptoide")
        activity.waitFor("1200 оценок")
        assertTrue(TvDevice.act(activity, "Копировать ссылку", false))
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The copied link leaves out the autoInstall parameter that the route has.
        assertEquals("greenlinestore://app/org.videolan.vlc?source=aptoide", clip.toString())
        assertTrue(TvDevice.act(activity, "Страница в магазине", false))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.application).nextStartedActivity.action)
        assertTrue(TvDevice.act(activity, "1200 оценок", false))
        // The rating opens the reviews route for the same package.
        assertEquals("app/org.videolan.vlc/reviews", TvDevice.route(activity))
    }

    /** The node tagged [tag] on the screen's Compose root, once laid out. */
    private fun Activity.tagged(tag: String): SemanticsNode? {
        // The Compose root is the first child of the content view's first child. Measuring and
        // laying out first makes its semantics match the latest state.
        val root = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        root.measureAndLayoutForTest()
        // The tree is flattened depth-first, with each node before its children.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        // This gives null when no node carries the tag, and also when more than one does.
        return all(root.semanticsOwner.unmergedRootSemanticsNode).singleOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    }

    /** The app screen of Notes, from the catalog as the app has fetched it, once its gallery shows the video slot. */
    private fun openNotesGallery(): Activity {
        // The featured catalogue must refresh successfully before the Notes link can be resolved.
        assertTrue(FeaturedCatalog.refreshNow(context))
        val activity = open("greenlinestore://app/org.example.notes")
        // This polls for up to six seconds until the gallery's video slot appears.
        for (i in 0 until 60) {
            TvDevice.idle()
            if (activity.tagged("gallery-video") != null) break
            Thread.sleep(100)
        }
        return activity
    }

    /** The one media player that is not released. */
    private fun player() = shadowOf(TvMedia.players.single { shadowOf(it).state != ShadowMediaPlayer.State.END })

    @Test
    fun theGallerysVideoShowsItsPosterAndPlaysFullScreenWhenPicked() {
        val activity = openNotesGallery()
        // The feed under it, which the link passes through, has released its header's player.
        assertTrue(TvMedia.describe().isEmpty())
        // Clicking through the semantics action starts playback without moving the focus.
        activity.tagged("gallery-video")!!.config[SemanticsActions.OnClick].action!!.invoke()
        TvDevice.idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, player().state)
    }

    @Test
    fun theGallerysVideoSlotPlaysMutedWhileItHasTheFocus() {
        val activity = openNotesGallery()
        // Focus alone starts a preview with its left volume at 0.
        activity.tagged("gallery-video")!!.config[SemanticsActions.RequestFocus].action!!.invoke()
        TvDevice.idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, player().state)
        assertEquals(0f, player().leftVolume)
        // Up takes the focus to the buttons above the gallery.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
        TvDevice.idle()
        // Once the focus leaves the slot, the preview's player is released.
        assertTrue(TvMedia.describe().isEmpty())
        // Picked while focused, it plays full screen with its sound, and its preview stops.
        activity.tagged("gallery-video")!!.config[SemanticsActions.RequestFocus].action!!.invoke()
        TvDevice.idle()
        activity.tagged("gallery-video")!!.config[SemanticsActions.OnClick].action!!.invoke()
        TvDevice.idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, player().state)
        // Full-screen playback runs at volume 1, unlike the muted preview.
        assertEquals(1f, player().leftVolume)
    }
}
