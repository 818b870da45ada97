/*
 * Runs the background update worker against a catalog data set that holds a newer release of the
 * store itself. It checks the installed version code and the attempt records in the self_update
 * preferences. The stubs.data system property selects that data set before each test and is
 * cleared afterwards, so other tests get the default data. check runs the worker's doWork on the
 * IO dispatcher while the test thread keeps idling the main looper, so anything the worker posts
 * to the main thread still runs.
 */
package unnamed

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import dev.prinevan.openstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.TvDevice
import stubs.TvRunner

/** The store's own update from its release in the featured catalog, run by the background update check. */
@RunWith(TvRunner::class)
class SelfUpdaterTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so every read fetches the preferences again after the worker has written to them.
     */
    private val attempts get() = context.getSharedPreferences("self_update", 0)

    @Before
    fun catalogWithANewerStore() {
        System.setProperty("stubs.data", "stubs/data/self-update")
    }

    @After
    fun defaultData() {
        System.clearProperty("stubs.data")
    }

    private fun installedVersion() = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /** The background check as WorkManager runs it, off the main thread while the TV's looper turns. */
    private fun check(): Result {
        // Running doWork on the test thread would block the main looper it may need. async on IO
        // leaves the test thread free to idle the looper.
        val run = CoroutineScope(Dispatchers.IO).async { TestListenableWorkerBuilder<BackgroundUpdateWorker>(context).build().doWork() }
        val end = System.currentTimeMillis() + 60_000
        // The loop stops at the sixty-second deadline even if the work is unfinished. runBlocking
        // on await then waits for the result without idling the looper.
        while (!run.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { run.await() }
    }

    @Test
    fun theStoreInstallsItsNewerReleaseInTheBackground() {
        assertEquals(1L, installedVersion())
        assertEquals(Result.success(), check())
        // The check installs version 2 and records 2 as the last attempted version code.
        assertEquals(2L, installedVersion())
        assertEquals(2L, attempts.getLong("last_attempt_code", -1L))
    }

    @Test
    fun aVersionThatDidNotArriveIsTriedAgainOnlyAfterADay() {
        check()
        val attemptedAt = attempts.getLong("last_attempt_at", 0L)
        // The update did not reach the device: the old version is still installed.
        shadowOf(context.packageManager).installPackage(TvDevice.installedPackage(context.packageName, 1, "1.0", "Greenline Store"))
        check()
        assertEquals(1L, installedVersion())
        // A second check within the same day leaves version 1 installed and keeps the earlier
        // attempt time, so the same version is not retried.
        assertEquals(attemptedAt, attempts.getLong("last_attempt_at", 0L))
        // Moving the stored time back by 86,400,000 ms, one day, makes the next check try the
        // update again.
        attempts.edit().putLong("last_attempt_at", System.currentTimeMillis() - 86_400_000L).commit()
        check()
        assertEquals(2L, installedVersion())
        assertTrue(attempts.getLong("last_attempt_at", 0L) > attemptedAt)
    }

    @Test
    fun nothingIsTriedWhileTheStoreIsOnScreen() {
        // With the activity set up and resumed, the check still returns success but installs
        // nothing. It also stores no attempt code, so the read falls back to its -1 default.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(Result.success(), check())
        assertEquals(1L, installedVersion())
        assertEquals(-1L, attempts.getLong("last_attempt_code", -1L))
    }
}
