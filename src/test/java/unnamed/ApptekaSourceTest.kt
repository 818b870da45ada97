/*
 * Tests the appteka() source against one JSON file per app in a temporary appteka folder; app
 * builds each file from an extra JSON object and then sets the fixed fields. Before each test the
 * folder is created, stubs.data points at its parent and the source is switched on in the
 * store_sources preferences, and enabled(false) later switches it off. The source keeps its cache
 * and context across tests, so each test uses packages of its own. Some tests search first so that
 * details, app info or files can then be looked up by package or by a listing's id.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import retrofit2.HttpException
import stubs.TvRunner

/** Appteka's jobs through AppContext.appteka(); each test has packages of its own, as the source caches them. */
@RunWith(TvRunner::class)
class ApptekaSourceTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var dir: File
    /**
     * A getter, so every use goes through AppContext.appteka() rather than holding an instance
     * across tests.
     */
    private val appteka get() = AppContext.appteka()

    @Before
    fun data() {
        dir = folder.newFolder("appteka")
        System.setProperty("stubs.data", folder.root.path)
        // Switched on before every test because an earlier test may have left it off.
        enabled(true)
    }

    @After
    fun reset() {
        System.clearProperty("stubs.data")
    }

    // The program's context: the first test's application, which the source keeps.
    private fun enabled(on: Boolean) =
        AppContext.context().getSharedPreferences("store_sources", 0).edit().putBoolean("source_appteka_enabled", on).commit()

    private fun app(
        appId: String, packageName: String, label: String, verCode: Long, verName: String = "1.0",
        abi: List<String> = emptyList(), sdk: Int = 21, apk: Boolean = false, fail: Boolean = false,
        extra: String = "{}", file: String = packageName,
    ) {
        // extra is parsed first and the fixed fields are added afterwards, so extra can add fields
        // such as meta or downloads, but any of its keys that match a fixed field are replaced.
        val json = JsonParser.parseString(extra).asJsonObject
        json.addProperty("app_id", appId)
        json.addProperty("package", packageName)
        json.addProperty("label", label)
        json.addProperty("icon", "https://appteka.store/icons/$appId.png")
        json.addProperty("ver_code", verCode)
        json.addProperty("ver_name", verName)
        json.addProperty("sdk_version", sdk)
        json.add("abi", Gson().toJsonTree(abi))
        // Only with apk = true is a file written and named in the record; its body "apk of
        // <package>" gives the size and SHA-1 checked later.
        if (apk) {
            json.addProperty("apk", "$packageName.apk")
            File(dir, "$packageName.apk").writeText("apk of $packageName")
        }
        if (fail) json.addProperty("fail", true)
        // file defaults to the package name but can differ, so two records can share one package
        // (the cache test uses "a" and "b").
        File(dir, "$file.json").writeText(json.toString())
    }

    @Test
    fun searchFindsTheAppsForTheQuery() = runBlocking {
        app("1", "org.search.player", "Search Player", 7, "2.0")
        app("2", "org.search.notes", "Notes", 1)
        val hit = appteka.getSearchItems("player", 10).single()
        assertEquals(
            AppListing(hit.entry.id, "Search Player", "org.search.player", "https://appteka.store/icons/1.png", 7L, "2.0", 21, "appteka", "Appteka"),
            hit.entry,
        )
        // With no banner in the record, the icon URL serves as the banner.
        assertEquals("https://appteka.store/icons/1.png", hit.bannerUrl)
    }

    @Test
    fun detailsComeByPackage() = runBlocking {
        app(
            "3", "org.details.player", "Details Player", 41, "4.1", apk = true, extra = """{"downloads": 2500000,
            "time": 1714557600, "security": {"verdict": "safe"}, "meta": {"description": "Плеер.\nДля ТВ.",
            "screenshots": [{"preview": "https://s.test/p.png", "width": 1080, "height": 1920},
            {"original": "https://s.test/l.png", "width": 1920, "height": 1080}], "whats_new": "Новое.",
            "rating": 4.2, "rate_count": 37, "scores": {"five": 20, "four": 10, "three": 4, "two": 2, "one": 1}}}""",
        )
        val details = appteka.getDetails("org.details.player")!!
        // The expected size is the APK body's length, as a Float.
        val size = "apk of org.details.player".length.toFloat()
        // The description is the meta text followed by a blank line and the safe verdict line, and
        // the short description is its first line; orientation follows width against height
        // (1080×1920 portrait, 1920×1080 landscape), and 2500000 downloads become "2 млн+".
        assertEquals(
            AppInfo(
                details.id, "Details Player", "org.details.player", "Appteka", "https://appteka.store/icons/3.png",
                "Плеер.\nДля ТВ.\n\nПроверка Appteka: угрозы не обнаружены.", "Плеер.", size, 21, 0, "4.1", 41L,
                listOf(
                    MediaEntry("https://s.test/p.png", 0, "SCREENSHOT", "PORTRAIT"),
                    MediaEntry("https://s.test/l.png", 1, "SCREENSHOT", "LANDSCAPE"),
                ),
                Release("Appteka", "Appteka"), "2 млн+", "", "Новое.", "2024-05-01T10:00:00Z",
                StoreRating(4.2f, 37, 20, 10, 4, 2, 1, "Appteka"),
            ),
            details,
        )
    }

    @Test
    fun theDownloadFileComesWithTheDetails() = runBlocking {
        app("4", "org.files.player", "Files Player", 3, apk = true)
        // getScreenshotsById returns the download files for the id that search produced.
        val file = appteka.getScreenshotsById(appteka.getSearchItems("files", 10).single().entry.id)!!.single()
        val bytes = AppContext.httpClient.value.newCall(Request.Builder().url(file.url).build()).execute().body!!.bytes()
        assertEquals("apk of org.files.player", String(bytes))
        // The SHA-1 is recomputed as lower-case hex from the fetched bytes and must equal the
        // entry's hash.
        val sha1 = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        assertEquals(AppEntry(file.url, bytes.size.toLong(), sha1), file)
    }

    @Test
    fun searchKeepsTheCompatibleAppsUpToTheLimitWithNormalisedNames() = runBlocking {
        // An empty label falls back to the package name and "™" is stripped from the version; the
        // mips-only app, the SDK 99 app and the app with an empty id are all dropped, and "2.0 ++
        // | ARM64" is cut down to "2.0".
        app("10", "org.rules.arm", "", 1, "1.0 ™", abi = listOf("armeabi-v7a"))
        app("11", "org.rules.any", "Rules Any", 1, "2.0 ++ | ARM64", abi = listOf("all"))
        app("12", "org.rules.mips", "Rules Mips", 1, abi = listOf("mips"))
        app("13", "org.rules.new", "Rules New", 1, sdk = 99)
        app("", "org.rules.noid", "Rules No Id", 1)
        assertEquals(
            listOf("Rules Any" to "2.0", "org.rules.arm" to "1.0"),
            appteka.searchApps("rules", 10).map { it.name to it.versionName },
        )
        assertEquals(1, appteka.searchApps("rules", 1).size)
        // A blank query gives an empty list.
        assertEquals(emptyList<AppListing>(), appteka.searchApps(" ", 10))
    }

    @Test
    fun theCacheKeepsTheNewestRecordAndDetailsOutliveLaterSearches() = runBlocking {
        app("20", "org.dup.app", "Dup Old", 3, file = "a")
        // A second record for the same package with a higher version code, in a different file.
        app("21", "org.dup.app", "Dup New", 5, file = "b")
        appteka.searchApps("dup", 10)
        // After the search the cache holds the newer record, version 5.
        assertEquals(5L, appteka.getAppInfo("org.dup.app")!!.versionCode)
        val details = appteka.getDetails("org.dup.app")!!
        app("21", "org.dup.app", "Dup Newer", 9, file = "b")
        appteka.searchApps("dup", 10)
        // Details loaded earlier are kept, and app info still reports 5 even though the record now
        // says 9.
        assertEquals(details, appteka.getDetails("org.dup.app"))
        assertEquals(5L, appteka.getAppInfo("org.dup.app")!!.versionCode)
    }

    @Test
    fun serverErrorsPropagateAndAnUnknownPackageOrAnOffSourceGivesNothing() = runBlocking {
        app("30", "org.err.broken", "Err Broken", 1, fail = true)
        app("31", "org.err.gone", "Err Gone", 1)
        // A record marked fail makes the search throw the HTTP 500 instead of returning an empty
        // list.
        assertEquals(500, assertThrows(HttpException::class.java) { runBlocking { appteka.searchApps("broken", 10) } }.code())
        // A package that was never searched gives null without any request error.
        assertNull(appteka.getDetails("org.err.unknown"))
        appteka.searchApps("gone", 10)
        File(dir, "org.err.gone.json").delete()
        // Once the package is known, removing its record makes details throw the 404.
        assertEquals(404, assertThrows(HttpException::class.java) { runBlocking { appteka.getDetails("org.err.gone") } }.code())
        enabled(false)
        // With the source off, the query that threw before now returns an empty list.
        assertEquals(emptyList<AppListing>(), appteka.searchApps("broken", 10))
    }
}
