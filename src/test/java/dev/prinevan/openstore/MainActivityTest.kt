/*
 * Robolectric tests of MainActivity on a television configuration. They cover the terms gate, the
 * start and deep-link routes, back handling, the APK cleanup in the cache, and the relaying of
 * coloured program keys to a companion app. Each test builds the activity through setup, so it is
 * created, started and resumed before any assertion, and TvDevice reads the activity's texts and
 * navigation route.
 */
package dev.prinevan.openstore

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.TvDevice
import stubs.TvRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // Compose's main dispatcher outlives the test: what it has queued runs before the looper is reset.
    @After
    fun drain() = TvDevice.idle()

    /**
     * Stores the terms version 2, the value the first test shows that accepting writes, so the
     * other tests skip the terms screen.
     */
    private fun acceptTerms() =
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()

    /**
     * An optional URI becomes the intent's data, the way a deep link arrives.
     */
    private fun launch(uri: String? = null) = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(context, MainActivity::class.java).apply { if (uri != null) data = Uri.parse(uri) },
    ).setup().get()

    @Test
    fun newUserSeesTermsAndAcceptingOpensTheRouteFromTheIntent() {
        val activity = launch("greenlinestore://app/org.videolan.vlc?source=fdroid")
        assertTrue(TvDevice.texts(activity).contains("Условия использования"))
        // No navigation controller exists while the terms are shown.
        assertNull(TvDevice.navController(activity))

        TvDevice.act(activity, "Принять", false)

        assertEquals(2, context.getSharedPreferences("legal_acceptance", 0).getInt("terms_version", 0))
        // Once the terms are accepted, the intent's route is opened with autoInstall=false
        // appended.
        assertEquals("app/org.videolan.vlc?source=fdroid&autoInstall=false", TvDevice.route(activity))
        // Once the terms are accepted, the app asks to post notifications (API 33 and up).
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"),
            shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
    }

    @Test
    fun withoutARouteTheAppOpensOnSearchAndBackFinishes() {
        acceptTerms()
        val activity = launch()
        assertEquals("search", TvDevice.route(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeepLinkFromOnNewIntentIsNavigatedToAndBackReturns() {
        acceptTerms()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The query keeps its space and becomes the search/{q} route.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("greenlinestore://search?q=vlc player")))
        assertEquals("search/vlc player", TvDevice.route(controller.get()))
        controller.get().onBackPressedDispatcher.onBackPressed()
        // Back pops to search instead of finishing, because the deep link was pushed on top of the
        // start route.
        assertEquals("search", TvDevice.route(controller.get()))
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun onlyApkFilesAtTheTopOfTheCacheAreCleanedUp() {
        val cache = context.externalCacheDir ?: context.cacheDir
        val apk = File(cache, "update.APK").apply { writeText("x") }
        val other = File(cache, "notes.txt").apply { writeText("x") }
        // A top-level .APK file is deleted, because the extension check ignores case, while other
        // files and anything in subfolders stay. The terms are not accepted in this test, so the
        // cleanup runs at launch regardless of them.
        val nested = File(File(cache, "handover").apply { mkdirs() }, "kept.apk").apply { writeText("x") }
        launch()
        assertFalse(apk.exists())
        assertTrue(other.exists())
        assertTrue(nested.exists())
    }

    private fun relayInstalled() {
        val info = ResolveInfo().apply {
            // Registers a resolver entry so that an intent with the relay action and package
            // resolves.
            activityInfo = ActivityInfo().apply { packageName = "com.greenline.keys"; name = "Relay" }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent("com.greenline.keys.action.RELAY_KEY").setPackage("com.greenline.keys"), info,
        )
    }

    @Test
    fun relayKeysGoToTheRelayAppWhenItIsInstalled() {
        relayInstalled()
        val activity = launch()
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)))
        // The key-down is consumed without starting anything. Only the key-up sends the key to the
        // relay app, with its code as an extra.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED)))
        val relay = shadowOf(activity).nextStartedActivity
        assertEquals("com.greenline.keys.action.RELAY_KEY", relay.action)
        assertEquals(KeyEvent.KEYCODE_PROG_RED, relay.getIntExtra("com.greenline.keys.extra.KEY_CODE", 0))
    }

    @Test
    fun aKeyHeldAcrossPauseIsSwallowedNotRelayed() {
        relayInstalled()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE))
        // The key-down was seen before pause. After resume, its key-up is consumed and nothing is
        // relayed.
        controller.pause().resume()
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE)))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutTheRelayAppKeysAreHandledNormally() {
        val activity = launch()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED))
        // Without a resolvable relay, neither event starts an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
