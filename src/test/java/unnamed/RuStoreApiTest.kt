/*
 * Tests the API from ApiFactory.create() against per-app JSON files in a temporary rustore folder
 * that stubs.data points at. store writes an AppInfo as JSON named after its package. It can add
 * an apk member together with that file, or a fail member. data stores kino with an APK and
 * weather without one. The tests cover search, details, the version list with a real download, and
 * the 500 answer for a failing app.
 */
package unnamed

import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import stubs.TvRunner

/** RuStore's jobs as FeaturedStoreResolver calls them through ApiFactory.create(). */
@RunWith(TvRunner::class)
class RuStoreApiTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var dir: File
    private val api = ApiFactory.create()

    private val kino = info(1, "Кино ТВ", "ru.test.kino")
    private val weather = info(2, "Погода", "ru.test.weather")

    /**
     * The id sets the icon URL, the version name "1.<id>" and the version code; id 1 gives "1.1"
     * and 1L, as the search listing expects.
     */
    private fun info(id: Int, name: String, packageName: String) = AppInfo(
        id, name, packageName, "Dev", "https://img.test/$id.png", "Описание", "Кратко", 10f, 21, 34, "1.$id", id.toLong(),
        listOf(MediaEntry("https://img.test/$id-1.png", 0, "TV_SCREENSHOT", "LANDSCAPE")), Release("Dev", "RuStore"),
        rating = StoreRating(4.5f, 12, sourceName = "RuStore"),
    )

    private fun store(info: AppInfo, apk: String? = null, fail: Boolean = false) {
        // Gson serialises the AppInfo, and the extra members are added to that tree.
        val json = Gson().toJsonTree(info).asJsonObject
        if (apk != null) {
            json.addProperty("apk", apk)
            File(dir, apk).writeText("apk of ${info.packageName}")
        }
        if (fail) json.addProperty("fail", true)
        File(dir, "${info.packageName}.json").writeText(json.toString())
    }

    @Before
    fun data() {
        dir = folder.newFolder("rustore")
        System.setProperty("stubs.data", folder.root.path)
        store(kino, apk = "kino.apk")
        store(weather)
    }

    @After
    fun reset() {
        System.clearProperty("stubs.data")
    }

    @Test
    fun searchListsTheAppsWhoseNameHoldsTheQuery() = runBlocking {
        // The lowercase "кино" matches "Кино ТВ", so name matching ignores case.
        assertEquals(
            listOf(AppListing(1, "Кино ТВ", "ru.test.kino", "https://img.test/1.png", 1L, "1.1", 21)),
            api.search(8, 0, "кино", " ", "tv").body()!!.items(),
        )
        assertEquals(emptyList<AppListing>(), api.search(8, 0, "шахматы", " ", "tv").body()!!.items())
    }

    @Test
    fun detailsComeByPackageAndAnUnknownPackageIsNotFound() = runBlocking {
        assertEquals(weather, api.fetchDetails("tv", "ru.test.weather").body())
        val missing = api.fetchDetails("tv", "ru.test.missing")
        // An unknown package gets 404 with no body.
        assertEquals(404, missing.code())
        assertNull(missing.body())
    }

    @Test
    fun theVersionsGiveTheFileToDownload() = runBlocking {
        // The first argument, 1, is kino's id, the only app with an APK.
        val file = api.fetchVersions("tv", AppVersionsArgs(1, false, 320, 35, false, null)).body()!!.single()
        val bytes = AppContext.httpClient.value.newCall(Request.Builder().url(file.url).build()).execute().body!!.bytes()
        assertEquals("apk of ru.test.kino", String(bytes))
        // The entry's size and SHA-256 are those of the downloaded bytes, with version code 1.
        assertEquals(AppEntry(file.url, bytes.size.toLong(), sha256(bytes), "apk", "ru.test.kino", 1L), file)
        // Id 99 belongs to no stored app, so the request gets 404.
        assertEquals(404, api.fetchVersions("tv", AppVersionsArgs(99, false, 320, 35, false, null)).code())
    }

    @Test
    fun aFailingServerGivesNoBody() = runBlocking {
        // Rewrites kino's file with the fail flag, so both search and details answer 500.
        store(kino, fail = true)
        val search = api.search(8, 0, "кино", " ", "tv")
        val details = api.fetchDetails("tv", "ru.test.kino")
        assertEquals(listOf(500, 500), listOf(search.code(), details.code()))
        assertEquals(listOf(null, null), listOf(search.body(), details.body()))
    }

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
