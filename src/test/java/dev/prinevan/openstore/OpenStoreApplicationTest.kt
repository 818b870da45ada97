/*
 * Checks what OpenStoreApplication sets up when it starts under TvRunner: which unique WorkManager
 * jobs it enqueues or cancels, and the package-change receiver it registers. Each test reads work
 * states by unique name through states. The later tests write the settings preferences and then
 * call onCreate again, so they depend on those values being stored before the second start.
 */
package dev.prinevan.openstore

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dev.prinevan.openstore.launcher.RecommendationChannelReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TvRunner

@RunWith(TvRunner::class)
class OpenStoreApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<OpenStoreApplication>()

    /**
     * Blocks on the future for the unique work's infos and keeps only their states, so a name with
     * no work gives an empty list.
     */
    private fun states(name: String) =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.state }

    @Test
    fun startSchedulesUpdateChecksAndListensForPackageChanges() {
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states("greenline_store_update_check_v2"))
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states("greenline_store_update_check_now"))
        // The launcher channel: its daily refresh, and the cached channel republished at once.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states("greenline_launcher_channel_daily"))
        // Only one entry is required for the local republish, whatever state it has reached by
        // now.
        assertEquals(1, states("greenline_launcher_channel_local").size)
        val receivers = shadowOf(app).registeredReceivers.filter {
            it.broadcastReceiver is RecommendationChannelReceiver && it.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)
        }
        assertEquals(1, receivers.size)
        assertTrue(receivers[0].intentFilter.hasDataScheme("package"))
    }

    @Test
    fun withBackgroundUpdatesOffEveryCheckIsCancelled() {
        // commit rather than apply, so the flag is already stored when onCreate reads it on the
        // next line.
        app.getSharedPreferences("settings", 0).edit().putBoolean("background_updates", false).commit()
        app.onCreate()
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("greenline_store_update_check_v2"))
        assertEquals(listOf(WorkInfo.State.CANCELLED), states("greenline_store_update_check_now"))
    }

    @Test
    fun theOneOffCheckIsSkippedOnceACheckHasRun() {
        // The one-off check from the first start is cancelled and then pruned so that its record
        // is gone. Without pruning, the empty-list assertion below would see that old cancelled
        // entry instead of judging what the second start did.
        WorkManager.getInstance(app).cancelUniqueWork("greenline_store_update_check_now").result.get()
        WorkManager.getInstance(app).pruneWork().result.get()
        app.getSharedPreferences("settings", 0).edit().putLong("last_background_update_check", 1L).commit()
        app.onCreate()
        assertEquals(emptyList<WorkInfo.State>(), states("greenline_store_update_check_now"))
    }
}
