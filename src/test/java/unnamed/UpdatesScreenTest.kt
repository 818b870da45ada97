package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.net.Uri
import java.io.File
import org.robolectric.shadows.ShadowToast
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import dev.prinevan.openstore.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubData
import stubs.TvDevice
import stubs.TvRunner

@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdatesScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun drain() = TvDevice.idle()

    @get:Rule
    val stubData = StubData()

    @Before
    fun installed() {
        val packages = shadowOf(context.packageManager)
        TvDevice.leanback()
        TvDevice.online()
        packages.setCanRequestPackageInstalls(true)
        context.getSharedPreferences("legal_acceptance", 0).edit().putInt("terms_version", 2).commit()
        // Rows read "package • versionName (code)". For example kinotv shows as "ru.example.kinotv
        // • 3.0.0 (300)", which the tests wait for.
        packages.installPackage(TvDevice.installedPackage("ru.example.kinotv", 300, "3.0.0", "Кино ТВ"))
        packages.installPackage(TvDevice.installedPackage("ru.example.radio", 150, "1.5.0", "Радио"))
        packages.installPackage(TvDevice.installedPackage("ru.example.weather", 14, "1.4", "Погода"))
    }

    private fun open(): MainActivity {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return Robolectric.buildActivity(
            MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("greenlinestore://updates")),
        ).setup().get()
    }

    /**
     * At xhdpi a dp is 2 px, so the 960×540 dp qualifier gives 1920×1080 px, the size of this
     * reused frame.
     */
    private val frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)

    /** Idles the main looper until [done] holds (the check and downloads run on other threads). */
    private fun waitFor(activity: MainActivity, done: (List<String>) -> Boolean): List<String> {
        // Each of at most 400 rounds draws, reads the texts (which turns the main looper 500 ms
        // on) and sleeps 50 ms. If done never holds, the last texts are still returned, so the
        // caller's assertion fails and prints them.
        repeat(400) {
            // Drawing lays the lists out, as a frame on the TV does.
            activity.window.decorView.draw(Canvas(frame))
            val texts = TvDevice.texts(activity)
            if (done(texts)) return texts
            Thread.sleep(50)
        }
        return TvDevice.texts(activity)
    }

    @Test
    fun listsTheAppsWithANewerVersionThenTheInstalledOnes() {
        // All three are offered, but only kinotv (300 → 320) and radio (150 → 200) get a НОВЕЕ
        // row, because weather's data has nothing newer than 14.
        rustore("kinotv", "radio", "weather")
        val activity = open()
        val texts = waitFor(activity) { "ru.example.kinotv • 3.0.0 (300)" in it }
        assertEquals("updates", TvDevice.route(activity))
        assertTrue(texts.toString(), "НОВЕЕ • RuStore TV • 3.0.0 (300) → 3.2.0 (320)" in texts)
        assertTrue(texts.toString(), "НОВЕЕ • RuStore TV • 1.5.0 (150) → 2.0 (200)" in texts)
        assertTrue(texts.toString(), "ru.example.kinotv • 3.0.0 (300)" in texts)
    }

    private fun installedVersion(packageName: String) = context.packageManager.getPackageInfo(packageName, 0).longVersionCode

    @Test
    fun updatingOneInstallsItAndUpdateAllTheRest() {
        rustore("kinotv", "radio", "weather")
        val activity = open()
        waitFor(activity) { "ru.example.kinotv • 3.0.0 (300)" in it }
        // act matches the whole text, so "Обновить" never hits "Обновить все". It clicks the first
        // such node in layout order, which is kinotv's, leaving one update.
        assertTrue(TvDevice.act(activity, "Обновить", false))
        var texts = waitFor(activity) { "Доступно обновлений: 1" in it }
        assertEquals(320L, installedVersion("ru.example.kinotv"))
        assertEquals(150L, installedVersion("ru.example.radio"))
        assertTrue(texts.toString(), "НОВЕЕ • RuStore TV • 1.5.0 (150) → 2.0 (200)" in texts)

        // Radio reaches 200, and weather stays at 14 since nothing newer was offered.
        assertTrue(TvDevice.act(activity, "Обновить все", false))
        texts = waitFor(activity) { "Все приложения обновлены" in it }
        assertEquals(200L, installedVersion("ru.example.radio"))
        assertEquals(14L, installedVersion("ru.example.weather"))
        assertTrue(texts.toString(), "Доступно обновлений: 0" in texts)
    }

    /** The RuStore stand-in's data for [apps] alone (JSON and APK); no other source offers anything. */
    private fun rustore(vararg apps: String) {
        // copyTo throws if the target exists, so an app may be named once per test. The source
        // paths are relative to the working directory.
        val folder = File(stubData.root, "rustore").apply { mkdirs() }
        for (app in apps) {
            File("stubs/data/rustore/ru.example.$app.json").copyTo(File(folder, "ru.example.$app.json"))
            File("stubs/data/rustore/$app.apk").copyTo(File(folder, "$app.apk"))
        }
    }

    @Test
    fun anAppWithNoNewerVersionIsListedAsInstalledOnlyAndAFailedDownloadSaysSo() {
        // Radio has no files here, so it shows only its installed row, and the count is 1 because
        // weather has nothing newer.
        rustore("kinotv", "weather")
        val activity = open()
        var texts = waitFor(activity) { "ru.example.weather • 1.4 (14)" in it && "Доступно обновлений: 1" in it }
        assertTrue(texts.toString(), texts.none { it.startsWith("НОВЕЕ") && "(14)" in it })
        assertTrue(texts.toString(), "ru.example.radio • 1.5.0 (150)" in texts)

        // The APK goes after the list has loaded, so the 3.2.0 offer stays on screen while its
        // download fails.
        File(stubData.root, "rustore/kinotv.apk").delete()
        assertTrue(TvDevice.act(activity, "Обновить", false))
        texts = waitFor(activity) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ошибка загрузки", ShadowToast.getTextOfLatestToast())
        assertEquals(300L, installedVersion("ru.example.kinotv"))
        assertTrue(texts.toString(), "Обновить" in texts && "НОВЕЕ • RuStore TV • 3.0.0 (300) → 3.2.0 (320)" in texts)
    }
}
