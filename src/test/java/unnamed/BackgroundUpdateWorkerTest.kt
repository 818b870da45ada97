/*
 * Checks the background update check as WorkManager runs it: the installed-package list comes from
 * the sample data, and marking the device online lets the unique work start. The test pumps the
 * main looper until that work has SUCCEEDED, then checks the timestamp stored in settings, the
 * notification text and the deep link the notification opens.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TvDevice
import stubs.TvRunner

/** The background update check, as WorkManager runs it once the TV is online. */
@RunWith(TvRunner::class)
class BackgroundUpdateWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * single() requires exactly one work entry under the unique name and fails otherwise.
     */
    private fun state(name: String) = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single().state

    /**
     * Idles the main looper so posted work can finish, sleeps 5 ms between polls, and stops after
     * 60 s; the final assertion turns a timeout into a failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun theCheckFindsTheOutdatedAppsRecordsItsTimeAndNotifies() {
        TvDevice.installed(File("stubs/data/device/installed"))
        TvDevice.online()
        idleUntil { state("greenline_store_update_check_now") == WorkInfo.State.SUCCEEDED }
        // A stored time above the 0 default shows the worker recorded when it ran.
        assertTrue(context.getSharedPreferences("settings", 0).getLong("last_background_update_check", 0L) > 0L)
        // The notification is looked up with no tag and the id the worker posts it under.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(null, 4201)
        // The text carries the count of outdated installed apps, 2 for the sample list.
        assertEquals("Доступно обновлений: 2", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("greenlinestore://updates", shadowOf(notification.contentIntent).savedIntent.dataString)
    }
}
