/*
 * Exercises the aptoide() source against JSON app records that app writes into a fresh temporary
 * folder, whose path each test publishes through the stubs.data system property. Each record is an
 * apps/<name>.json file with a matching files/<pkg>.apk, so search, details, version listing and
 * error mapping all read the same data. Because the source keeps what it has seen, a test that
 * needs a remembered search result calls searchApps before fetchApp. The failure helper turns a
 * thrown ApiException into its type so that the error test can compare types.
 */
package unnamed

import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import stubs.TvRunner

/** The Aptoide TV source against the Aptoide stand-in. The source lives as long as the process, so each test has its own packages. */
@RunWith(TvRunner::class)
class AppstvRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun data() {
        // TemporaryFolder gives each test a new root, so the property is reset before every test
        // and points at the records this test writes.
        System.setProperty("stubs.data", folder.root.path)
    }

    @After
    fun reset() {
        System.clearProperty("stubs.data")
    }

    /** An app record in the stand-in's data, with an APK unless [file] says otherwise. */
    private fun app(name: String, pkg: String, title: String, store: String = "appstv", file: Map<String, Any> = emptyMap(), extra: Map<String, Any> = emptyMap()) {
        // The caller's file map is added after the default version fields, so a key in file
        // replaces a default and new keys join them; extra is merged at the top level the same
        // way, e.g. file = mapOf("scanStatus" to ...) yields version, versionCode and scanStatus.
        val record = mapOf(
            "packageName" to pkg, "title" to title, "iconUrl" to "https://img.example/$pkg.png", "store" to mapOf("name" to store),
            "file" to mapOf("version" to "1.2", "versionCode" to 12) + file,
        ) + extra
        File(folder.root, "aptoide/apps").mkdirs()
        // Only name picks the file, so repeating a name overwrites that record (the fallback test
        // relies on this), while two names with one pkg give two records for the same package.
        File(folder.root, "aptoide/apps/$name.json").writeText(Gson().toJson(record))
        File(folder.root, "aptoide/files").mkdirs()
        // The APK body is "apk <pkg>", so a test can check a version's size against that string's
        // length.
        File(folder.root, "aptoide/files/$pkg.apk").writeText("apk $pkg")
    }

    /**
     * Yields null when the block completes; an exception of another type makes the cast throw and
     * fails the test.
     */
    private fun failure(block: suspend () -> Any?) = runBlocking { runCatching { block() }.exceptionOrNull() as ApiException? }?.type

    @Test
    fun searchFindsTheStoresUsableAppsThatMatchTheQuery() {
        app("a", "org.search.player", "Player TV")
        app("b", "org.search.banner", "Player Banner", extra = mapOf("assets" to mapOf("banners" to listOf("b.png"))))
        app("c", "org.search.other", "Other Player", store = "appupdater")
        app("d", "org.search.radio", "Radio")
        // Only the first record passes: b matches but carries banner assets, c belongs to another
        // store and d does not match, while the trailing "!" in the query does not stop a match.
        val found = runBlocking { AppContext.aptoide().searchAppsHelper("Player!", 8) }
        assertEquals(listOf("org.search.player"), found.map { it.packageName })
        // The listing's icon URL gets the size and quality parameters appended to the record's
        // iconUrl.
        assertEquals("https://img.example/org.search.player.png?w=128&h=128&q=70", found[0].iconUrl)
        assertEquals(emptyList<AppListing>(), runBlocking { AppContext.aptoide().searchAppsHelper("zzzz", 8) })
    }

    @Test
    fun searchAsksForTheLimitAndDropsRepeatedPackages() {
        app("a", "org.dedup.one", "Dup Player")
        app("b", "org.dedup.one", "Dup Player (old)")
        app("c", "org.dedup.two", "Dup Player 2")
        app("d", "org.dedup.three", "Dup Player 3")
        // With a limit of 3 and one repeated package, only two titles come back, so the limit
        // bounds what is requested and repeats are removed afterwards without refilling.
        assertEquals(listOf("Dup Player", "Dup Player 2"), runBlocking { AppContext.aptoide().searchApps("dup", 3) }.map { it.title })
    }

    @Test
    fun detailsOfATvApp() {
        app(
            "a", "org.details.vlc", "VLC", file = mapOf("scanStatus" to mapOf("name" to "TRUSTED")),
            extra = mapOf(
                "developer" to mapOf("name" to "VideoLAN"), "stats" to mapOf("rating" to mapOf("average" to 4.5, "count" to 10), "downloads" to 1_500_000),
                "ageRating" to mapOf("pegi" to "PEGI-3"), "releasedDate" to "2025-03-01 10:00:00", "details" to mapOf("summaryRaw" to "Плеер"),
            ),
        )
        val info = runBlocking { AppContext.aptoide().loadApp("org.details.vlc") }!!
        // 1 500 000 downloads are shown as "1 млн+", the PEGI-3 rating as "3+", and the release
        // time is rewritten in ISO form with a Z suffix.
        assertEquals(listOf("VLC", "VideoLAN", "1.2", "1 млн+", "3+", "2025-03-01T10:00:00Z"), listOf(info.name, info.developer, info.versionName, info.downloads, info.contentRating, info.updated))
        assertEquals(StoreRating(4.5f, 10, sourceName = "Aptoide TV"), info.rating)
        // A TRUSTED scan status appends a verification line after the raw summary.
        assertEquals("Плеер\nПроверка Aptoide: файл отмечен как проверенный.", info.shortDescription)
    }

    @Test
    fun versionsGiveTheAppsApk() {
        app("a", "org.versions.tv", "Versions TV")
        val info = runBlocking { AppContext.aptoide().loadApp("org.versions.tv") }!!
        // getVersions is called without a coroutine and is keyed by the id that loadApp returned;
        // an id it never issued, such as -1, gives null.
        val files = AppContext.aptoide().getVersions(info.id)!!
        // The URL is built from the store name and the package on the pool host, not taken from
        // the record.
        assertEquals(listOf("https://pool.apk.aptoide.com/appstv/org.versions.tv.apk"), files.map { it.url })
        assertEquals(listOf("apk org.versions.tv".length.toLong()), files.map { it.size })
        assertNull(AppContext.aptoide().getVersions(-1))
    }

    @Test
    fun anAppOutsideTheTvStoreComesFromTheWholeCatalogWithWhatItsDownloadMustHold() {
        app(
            "a", "org.fallback.radio", "Radio", store = "appupdater", file = mapOf("signer" to mapOf("name" to "AB:CD:EF")),
            extra = mapOf("assets" to mapOf("apkFiles" to listOf(mapOf("path" to "https://pool.apk.aptoide.com/appupdater/split.apk", "size" to 5, "md5" to "m", "hash" to "h1")))),
        )
        val info = runBlocking { AppContext.aptoide().loadApp("org.fallback.radio") }!!
        // For a record outside the TV store, the release names the store the record actually came
        // from.
        assertEquals(Release("Aptoide · appupdater", "Aptoide · appupdater"), info.release)
        val files = AppContext.aptoide().getVersions(info.id)!!
        // The split files listed in assets come first, followed by the main APK.
        assertEquals(listOf("https://pool.apk.aptoide.com/appupdater/split.apk", "https://pool.apk.aptoide.com/appupdater/org.fallback.radio.apk"), files.map { it.url })
        // storeInfo holds the package, the version code, the signer with colons removed and
        // lower-cased ("AB:CD:EF" becomes "abcdef") and the set of split hashes.
        assertEquals(StoreInfo("org.fallback.radio", 12, "abcdef", setOf("h1")), files[1].storeInfo)
        assertEquals("h1", files[0].hashSha1)
    }

    @Test
    fun errorsMapToTheirTypes() {
        // stubStatus makes the service answer this app with that HTTP status, which maps to
        // REQUEST.
        app("a", "org.errors.broken", "Broken", extra = mapOf("stubStatus" to 500))
        // A minSdk above the device's maps to INCOMPATIBLE.
        app("b", "org.errors.new", "New Android", file = mapOf("requirements" to mapOf("minSdk" to 99)))
        app("c", "org.errors.warned", "Warned", store = "appupdater", file = mapOf("scanStatus" to mapOf("name" to "WARNING")))
        assertEquals(ErrorType.UNAVAILABLE, failure { AppContext.aptoide().loadApp("org.errors.unknown") })
        assertEquals(ErrorType.REQUEST, failure { AppContext.aptoide().loadApp("org.errors.broken") })
        assertEquals(ErrorType.INCOMPATIBLE, failure { AppContext.aptoide().loadApp("org.errors.new") })
        // A WARNING scan on an app from the whole catalog is treated like an unknown package.
        assertEquals(ErrorType.UNAVAILABLE, failure { AppContext.aptoide().loadApp("org.errors.warned") })
    }

    @Test
    fun openingASearchResultFallsBackToItsSearchRecordWhenTheServiceFails() {
        app("a", "org.open.tv", "Open TV")
        // The search runs only so the source remembers this record.
        runBlocking { AppContext.aptoide().searchApps("open", 8) }
        // Rewriting the same record file makes the service fail for this package from now on.
        app("a", "org.open.tv", "Open TV", extra = mapOf("stubStatus" to 500))
        assertEquals("Open TV", runBlocking { AppContext.aptoide().fetchApp("org.open.tv") }!!.name)
        // Without an earlier search there is no record to fall back on, so the result is null
        // rather than an error.
        assertNull(runBlocking { AppContext.aptoide().fetchApp("org.open.never.searched") })
    }
}
