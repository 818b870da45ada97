/*
 * Tests the app screen from start to end by launching the main activity with a deep link and
 * pressing its buttons by their labels through `TvDevice`. `waitUntil` idles the device until the
 * screen shows the expected text. `installedVersion` then reads the package manager to confirm
 * what was really installed or removed. Each test records acceptance of terms version 2 and,
 * except where noted, grants the install allowance.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.TvDevice
import stubs.TvRunner

/** Installing, opening and uninstalling from the app screen, as the remote's user does it, with F-Droid's stand-in. */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppDetailsInstallTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TvDevice.leanback()
        // This records terms version 2 as accepted in the "legal_acceptance" preferences before
        // the activity starts.
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
        // The user has let the store install apps.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
    }

    /**
     * `setup` takes the activity through its start-up lifecycle before the test acts on it.
     */
    private fun launch(uri: String): Activity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(context, MainActivity::class.java).apply { data = Uri.parse(uri) }).setup().get()

    /**
     * Each pass idles the device and then sleeps. After 60 seconds the test fails and lists the
     * texts on screen.
     */
    private fun Activity.waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000L
        while (!done()) {
            assertTrue("timed out on ${TvDevice.texts(this)}", System.currentTimeMillis() < end)
            TvDevice.idle()
            Thread.sleep(50L)
        }
    }

    /**
     * This gives null while the package is not installed, which the uninstall and no-allowance
     * checks rely on.
     */
    private fun installedVersion(): Long? = DetailsViewModel.getPackageInfoOrNull(context, "com.example.hello")?.longVersionCode

    @Test
    fun installThenOpenThenUninstallFromTheScreensButtons() {
        val activity = launch("greenlinestore://app/com.example.hello?source=fdroid")
        activity.waitUntil { "Установить" in TvDevice.texts(activity) }
        assertTrue(TvDevice.act(activity, "Установить", false))
        activity.waitUntil { "Открыть" in TvDevice.texts(activity) }
        assertEquals(3L, installedVersion())

        assertTrue(TvDevice.act(activity, "Открыть", false))
        // The open button starts an activity in the installed package.
        assertEquals("com.example.hello", shadowOf(activity.application).nextStartedActivity.`package`)

        assertTrue(TvDevice.act(activity, "Удалить", false))
        activity.waitUntil { "Установить" in TvDevice.texts(activity) }
        assertNull(installedVersion())
    }

    @Test
    fun autoInstallInstallsOnOpening() {
        // With autoInstall=true, the install starts without any button being pressed.
        val activity = launch("greenlinestore://app/com.example.hello?source=fdroid&autoInstall=true")
        activity.waitUntil { installedVersion() == 3L }
        activity.waitUntil { "Открыть" in TvDevice.texts(activity) }
    }

    @Test
    fun aSecondDownloadOnTheSameScreenInstalls() {
        // The allowance is off for the first press, so that attempt stops before installing.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        val activity = launch("greenlinestore://app/com.example.hello?source=fdroid")
        activity.waitUntil { "Установить" in TvDevice.texts(activity) }
        // The first download asks for the allowance and installs nothing; the user gives it and presses again.
        assertTrue(TvDevice.act(activity, "Установить", false))
        // A toast is the sign that the first attempt has finished.
        activity.waitUntil { ShadowToast.shownToastCount() > 0 }
        assertNull(installedVersion())
        // With the allowance now given, the same screen's install button must install on the
        // second press.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        activity.waitUntil { "Установить" in TvDevice.texts(activity) }
        assertTrue(TvDevice.act(activity, "Установить", false))
        activity.waitUntil { "Открыть" in TvDevice.texts(activity) }
        assertEquals(3L, installedVersion())
    }
}
