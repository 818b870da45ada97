/*
 * Opens MainActivity directly on a navigation route and switches settings by acting on their
 * on-screen texts. It then checks the stored preferences, the WorkManager unique work states, the
 * TV provider's channel rows and the app's search-suggestion provider. open stores the terms
 * acceptance before building the activity, navigates, then reads the texts once so the new route's
 * semantics are in place. Idle calls after each switch let scheduling and cancelling reach
 * WorkManager before its states are read.
 */
package unnamed

import android.app.SearchManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dev.prinevan.openstore.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import stubs.TvDevice
import stubs.TvRunner

/** The settings and sources screens, as a user opens and switches them on the TV. */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each assertion re-reads the values the screen has just stored.
     */
    private val settings get() = context.getSharedPreferences("settings", 0)

    @After
    fun drain() = TvDevice.idle()

    private fun open(route: String): MainActivity {
        // Stored before the activity is built, so it opens with the terms already accepted.
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup().get()
        // Navigation goes through the controller directly rather than through keys.
        TvDevice.navController(activity).navigate(route)
        // The new route's texts reach the semantics tree a frame after it is drawn.
        TvDevice.texts(activity)
        return activity
    }

    /**
     * Returns the state of every work request under the unique name. get() blocks on the future
     * until WorkManager answers.
     */
    private fun states(name: String) =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().map { it.state }

    @Test
    fun theInstallerTypeIsChosenInItsDialogAndKept() {
        val activity = open("settings")
        assertTrue(TvDevice.act(activity, "Способ установки", false))
        assertTrue(TvDevice.act(activity, "Системный установщик", false))
        assertTrue(TvDevice.act(activity, "OK", false))
        // Choosing the system installer option and confirming with OK stores the value "intent".
        assertEquals("intent", settings.getString("installer_type", null))
        // After OK the dialog is closed, so its option text is no longer shown.
        assertFalse(TvDevice.texts(activity).contains("Системный установщик"))

        // Opened again, the dialog starts on the stored choice.
        activity.onBackPressedDispatcher.onBackPressed()
        TvDevice.navController(activity).navigate("settings")
        TvDevice.texts(activity)
        assertTrue(TvDevice.act(activity, "Способ установки", false))
        assertTrue(TvDevice.act(activity, "Встроенный установщик", false))
        assertTrue(TvDevice.act(activity, "OK", false))
        assertEquals("session", settings.getString("installer_type", null))
    }

    @Test
    fun backgroundUpdatesOffCancelsTheChecksAndOnSchedulesThem() {
        val activity = open("settings")
        // Opening the app has already enqueued the periodic check.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states("greenline_store_update_check_v2"))
        assertTrue(TvDevice.act(activity, "Фоновые обновления", false))
        // Idling lets the cancellation reach WorkManager before its states are read.
        TvDevice.idle()
        assertFalse(settings.getBoolean("background_updates", true))
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("greenline_store_update_check_v2"))
        // Turning the switch off also cancels the one-off check.
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("greenline_store_update_check_now"))

        assertTrue(TvDevice.act(activity, "Фоновые обновления", false))
        TvDevice.idle()
        assertTrue(settings.getBoolean("background_updates", false))
        // last() is used because the cancelled request stays listed and the newly enqueued one
        // follows it.
        assertEquals(WorkInfo.State.ENQUEUED, states("greenline_store_update_check_v2").last())
    }

    @Test
    fun theLauncherChannelOffCancelsItsWorkAndDeletesTheChannel() {
        // A preview channel row is inserted directly into the TV provider, and its id is stored
        // under channel_id in the launcher_channel preferences.
        val row = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, "Greenline Store")
        }
        val channel = context.contentResolver.insert(TvContract.Channels.CONTENT_URI, row)!!
        // The row id is the last path segment of the URI the insert returns.
        context.getSharedPreferences("launcher_channel", 0).edit().putLong("channel_id", channel.lastPathSegment!!.toLong()).commit()
        val activity = open("settings")

        assertTrue(TvDevice.act(activity, "Канал на главном экране", false))
        TvDevice.idle()
        assertFalse(settings.getBoolean("launcher_recommendations_channel", true))
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("greenline_launcher_channel_daily"))
        // No channel rows remain in the provider once the switch is off.
        context.contentResolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
        // The stored id is removed, so the read returns its -1 default.
        assertEquals(-1L, context.getSharedPreferences("launcher_channel", 0).getLong("channel_id", -1L))
    }

    /** The TV's global search: the summaries ("<source> • <version>") the app's provider suggests for [text]. */
    private fun suggestions(text: String): List<String> {
        // The text goes in the URI path, and the row limit of 10 goes in the query parameter.
        val uri = Uri.parse("content://com.greenline.store.search/search_suggest_query/$text?limit=10")
        // generateSequence stops at the first null, which comes when moveToNext finds no more
        // rows. Each element is the row's SUGGEST_COLUMN_TEXT_2 value.
        return context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)) else null }.toList()
        }
    }

    @Test
    fun aSourceSwitchedOffOnTheSourcesScreenIsNoLongerSearched() {
        // VideoLAN alone is on, so that the TV's search answers from it; the sources, made once per
        // process, read the first test's preferences.
        for (c in setOf(context, AppContext.context())) {
            val sources = c.getSharedPreferences("store_sources", 0).edit()
            // A source's flag is true only when its id is "videolan".
            for (source in StoreSources.SOURCES) sources.putBoolean("source_${source.id}_enabled", source.id == "videolan")
            sources.commit()
        }
        // Before any switch is changed, the provider answers "vlc" with a row from the videolan
        // source.
        assertTrue(suggestions("vlc").any { it.startsWith("VideoLAN") })
        val activity = open("settings")
        assertTrue(TvDevice.act(activity, "Источники", false))
        assertEquals("sources", TvDevice.route(activity))
        // drop(1) skips the first text shown. The rest must equal the display names in
        // StoreSources.SOURCES order.
        assertEquals(StoreSources.SOURCES.map { it.displayName }, TvDevice.texts(activity).drop(1))

        assertTrue(TvDevice.act(activity, "VideoLAN", false))
        assertFalse(context.getSharedPreferences("store_sources", 0).getBoolean("source_videolan_enabled", true))
        // The provider's suggestions follow the stored flag at once, with no restart.
        assertFalse(suggestions("vlc").any { it.startsWith("VideoLAN") })
        assertTrue(TvDevice.act(activity, "VideoLAN", false))
        assertTrue(suggestions("vlc").any { it.startsWith("VideoLAN") })
    }
}
