/*
 * Tests the remote-json featured-catalog source against JSON files written into a fresh temporary
 * directory. Each test writes catalog app files, and sometimes publisher version files, through
 * app, published and released. Each of these calls FeaturedCatalog.refreshNow so the source sees
 * every file written so far. The tests then query searchApps, findAppByHash and loadCatalogItem. A
 * rejected app shows up as an IOException, and refusal returns its message. setUp must run before
 * any helper, so the stubs.data property and the cleared catalog store are both in place first.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowBuild
import stubs.TvRunner

@RunWith(TvRunner::class)
class FeaturedCatalogSourceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new test instance for every test method, so every test writes into its own
     * empty directory.
     */
    private val data: File = Files.createTempDirectory("catalog").toFile()
    private val source = AppContext.remoteJson()
    /**
     * 64 hex characters, the length of a hex SHA-256 digest; the bad-hash cases drop one character
     * to get 63.
     */
    private val sha = "ab".repeat(32)

    @Before
    fun setUp() {
        // The application sets it once per process; each test has its own application.
        AppContext.context = context
        // The catalog.example URLs used below are expected to resolve to files under this
        // directory, such as catalog/publishers/<package>.json.
        System.setProperty("stubs.data", data.path)
        // Clears FeaturedCatalog's static store by reflection, so no catalog loaded by an earlier
        // test survives into this one.
        FeaturedCatalog::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Cleared so other test classes do not read this test's directory.
        System.clearProperty("stubs.data")
    }

    /** A catalog app on the host; [rest] are its further JSON fields. */
    private fun app(packageName: String, title: String, rest: String) {
        // The id and both titles equal title, and rest is spliced in after a comma, so rest must
        // be one or more complete JSON members.
        File(data, "catalog/apps/$packageName.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"id":"$title","identity":{"packageNames":["$packageName"]},"title":{"ru":"$title","en":"$title"},$rest}""",
        )
        FeaturedCatalog.refreshNow(context)
    }

    /** An app whose publisher's version file is [json]. */
    private fun published(packageName: String, json: String) {
        File(data, "catalog/publishers/$packageName.json").apply { parentFile!!.mkdirs() }.writeText(json)
        // The title is the last package segment: org.example.notes gives "notes", the listing name
        // the first test expects.
        app(packageName, packageName.substringAfterLast('.'), """"versionJsonUrl":"https://catalog.example/publishers/$packageName.json"""")
    }

    private fun download(url: String, abi: String? = null, more: String = "") =
        """{"url":"https://catalog.example/files/$url","type":"apk"${abi?.let { ",\"abi\":[\"$it\"]" } ?: ""}$more}"""

    private fun released(packageName: String, release: String) =
        app(packageName, packageName.substringAfterLast('.'), """"release":$release""")

    private fun refusal(packageName: String) =
        assertThrows(IOException::class.java) { runBlocking { source.loadCatalogItem(packageName) } }.message

    @Test
    fun remoteJsonFindsFeaturedAppsAndOffersTheirReleases() {
        published(
            "org.example.notes",
            """{"version":14,"short_version":"1.4","download_url":"https://catalog.example/files/notes.apk","size":24,"sha256":"$sha","release_notes":"Поиск"}""",
        )
        app("org.example.weather", "Погода", """"whatsNew":{"ru":"Новое"},"release":{"versionName":"2.1","versionCode":21,"minSdk":21,"directDownloads":[${download("weather.apk", more = ",\"size\":36")}]}""")
        app("org.example.radio", "Радио", """"sourceHints":["rustore"]""")

        // Listing ids are the package name's String.hashCode, and findAppByHash takes that same
        // number back.
        val id = "org.example.notes".hashCode()
        // The query "NOTES" finds the title "notes", so search ignores case.
        assertEquals(
            listOf(AppListing(id, "notes", "org.example.notes", "", 14L, "1.4", 0, "remote-json", "Store")),
            runBlocking { source.searchApps("NOTES") },
        )
        assertEquals(
            listOf(AppEntry("https://catalog.example/files/notes.apk", 24L, sha, "apk", "org.example.notes", 14L)),
            runBlocking { source.findAppByHash(id) },
        )
        val weather = runBlocking { source.loadCatalogItem("org.example.weather") }!!
        // The download's size of 36 comes back as 36.0. changes takes the ru text of whatsNew.
        assertEquals(listOf("2.1", "21", "21", "36.0", "Новое", "Store"),
            listOf(weather.versionName, "${weather.versionCode}", "${weather.minSdk}", "${weather.size}", weather.changes, weather.release.sourceName))
        // radio has neither a release nor a versionJsonUrl, so it yields no item.
        assertEquals(null, runBlocking { source.loadCatalogItem("org.example.radio") })

        // Once the source is switched off in store_sources, search returns an empty list.
        context.getSharedPreferences("store_sources", 0).edit().putBoolean("source_remote-json_enabled", false).commit()
        assertEquals(emptyList<AppListing>(), runBlocking { source.searchApps("notes") })
    }

    @Test
    fun theBuildForTheMostPreferredDeviceAbiWinsThenOneWithoutAbis() {
        // Three builds: one without abi, one for armeabi-v7a and one for arm64-v8a.
        released("org.example.weather", """{"versionCode":21,"directDownloads":[${download("any.apk")},${download("v7a.apk", "armeabi-v7a")},${download("arm64.apk", "arm64-v8a")}]}""")
        released("org.example.tv", """{"versionCode":3,"directDownloads":[${download("arm64.apk", "arm64-v8a")}]}""")
        fun chosen() = runBlocking { source.findAppByHash("org.example.weather".hashCode()) }!!.single().url.substringAfterLast('/')

        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        assertEquals("arm64.apk", chosen())
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a", "arm64-v8a"))
        assertEquals("v7a.apk", chosen())
        // armeabi-v7a is supported but not first, and the ABI-free build still wins, so only the
        // first supported ABI is matched.
        ShadowBuild.setSupportedAbis(arrayOf("x86", "armeabi-v7a"))
        assertEquals("any.apk", chosen())
        // The tv app has only an arm64-v8a build and no ABI-free one, so it is refused.
        assertEquals("Нет совместимого цельного APK издателя", refusal("org.example.tv"))
    }

    @Test
    fun publisherFilesWithoutAUsableVersionHashOrSizeAreRefused() {
        val url = "\"download_url\":\"https://catalog.example/files/a.apk\""
        // The cases are: version 0, a null hash, a 63-character hash, size as the string "-1", and
        // a blank short_version.
        published("org.example.zero", """{"version":0,$url}""")
        published("org.example.nullhash", """{"version":5,$url,"sha256":null}""")
        published("org.example.badhash", """{"version":5,$url,"sha256":"${sha.drop(1)}"}""")
        published("org.example.badsize", """{"version":5,$url,"size":"-1"}""")
        published("org.example.bare", """{"version":5,"short_version":" ",$url}""")

        assertEquals("Нет кода версии", refusal("org.example.zero"))
        assertEquals("Некорректный SHA-256", refusal("org.example.nullhash"))
        assertEquals("Некорректный SHA-256", refusal("org.example.badhash"))
        assertEquals("Некорректный размер", refusal("org.example.badsize"))
        // A refused app drops out of a search; the others stay.
        assertEquals(
            listOf(AppListing("org.example.bare".hashCode(), "bare", "org.example.bare", "", 5L, "5", 0, "remote-json", "Store")),
            runBlocking { source.searchApps("org.example") },
        )
    }

    @Test
    fun catalogReleasesAreCheckedAndADownloadsOwnVersionWins() {
        // A negative release versionCode is refused.
        released("org.example.older", """{"versionCode":-1,"directDownloads":[${download("a.apk")}]}""")
        released("org.example.badhash", """{"directDownloads":[${download("a.apk", more = ",\"sha256\":\"xyz\"")}]}""")
        released("org.example.empty", """{"directDownloads":[${download("a.apk", more = ",\"size\":0")}]}""")
        // The download's own versionCode 22 overrides the release's 21, and the blank versionName
        // falls back to it, giving "22 22".
        released("org.example.newer", """{"versionName":" ","versionCode":21,"directDownloads":[${download("a.apk", more = ",\"versionCode\":22")}]}""")

        assertEquals("Некорректный код версии", refusal("org.example.older"))
        assertEquals("Некорректный SHA-256", refusal("org.example.badhash"))
        assertEquals("Некорректный размер", refusal("org.example.empty"))
        val newer = runBlocking { source.loadCatalogItem("org.example.newer") }!!
        assertEquals("22 22", "${newer.versionCode} ${newer.versionName}")
    }
}
