/*
 * Tests the APKPure source for search, details, file entries and install-source matching. Before
 * each test, the `stubs.data` property is pointed at a fresh temporary folder and the source is
 * enabled in the "store_sources" preferences. `app` writes one API-shaped record plus an APK file
 * into that folder. Because the source's data is shared across tests, each test uses package names
 * of its own.
 */
package unnamed

import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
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

/** The APKPure source against the APKPure stand-in. The source lives as long as the process, so each test has its own packages. */
@RunWith(TvRunner::class)
class ApkPureSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun data() {
        // The data root is this test's temporary folder, so every record `app` writes lands in it.
        System.setProperty("stubs.data", folder.root.path)
        // `commit` writes synchronously, so the enabled flag is stored before any call to the
        // source.
        AppContext.context().getSharedPreferences("store_sources", 0).edit().putBoolean("source_apkpure_enabled", true).commit()
    }

    @After
    fun reset() {
        // Clearing the property keeps later test classes from reading a folder that JUnit has
        // already deleted.
        System.clearProperty("stubs.data")
    }

    /** An app record in the stand-in's data, every field given as the API gives them, with an APK. */
    private fun app(name: String, pkg: String, label: String, vararg extra: Pair<String, Any>) {
        // Map `+` replaces entries with the same key, so each `extra` overrides a default. For
        // example, "asset" to xapk replaces the APK asset.
        val record = mapOf(
            "package_name" to pkg, "version_code" to 7, "version_name" to "0.7", "label" to label, "developer" to "", "sign" to emptyList<String>(),
            "whatsnew" to "", "description" to "", "description_short" to "", "review_stars" to 0, "comment_score1" to "", "comment_score2" to "",
            "comment_score3" to "", "comment_score4" to "", "comment_score5" to "", "comment_score_stars" to 0, "download_count" to "",
            "update_date" to "", "content_rating" to emptyList<String>(), "sdk_version" to "21", "target_sdk_version" to "34",
            "asset" to mapOf("type" to "APK"), "icon" to mapOf("original" to mapOf("url" to "http://img.example/$pkg.png"), "thumbnail" to mapOf("url" to "")),
            "screenshots" to emptyList<Any>(),
        ) + extra
        File(folder.root, "apkpure/apps").mkdirs()
        File(folder.root, "apkpure/apps/$name.json").writeText(Gson().toJson(record))
        File(folder.root, "apkpure/files").mkdirs()
        File(folder.root, "apkpure/files/$pkg.apk").writeText("apk $pkg")
    }

    /**
     * This gives lowercase hex with two digits per byte, the form the source's file entries use.
     */
    private fun sha1(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun searchFindsTheApps() {
        app("a", "org.search.vlc", "VLC")
        val found = runBlocking { AppContext.apkPure().resolveSearchResults("vlc", 8) }
        // The http icon URL is returned as https. The id comes from the result because the source
        // assigns it.
        assertEquals(listOf(AppListing(found[0].id, "VLC", "org.search.vlc", "https://img.example/org.search.vlc.png", 7, "0.7", 21, "apkpure", "APKPure")), found)
        assertEquals(emptyList<AppListing>(), runBlocking { AppContext.apkPure().resolveSearchResults("zzzz", 8) })
    }

    @Test
    fun searchSkipsAdsRepeatsAndAppsThisDeviceCannotInstall() {
        app("a", "org.rules.ad", "Rules Ad", "ad" to true)
        app("b", "org.rules.one", "Rules One")
        app("c", "org.rules.bundle", "Rules Bundle", "asset" to mapOf("type" to "xapk"))
        app("d", "org.rules.obb", "Rules Obb", "asset" to mapOf("type" to "OBB"))
        app("e", "org.rules.future", "Rules Future", "sdk_version" to "99")
        app("f", "org.rules.nofile", "Rules No File", "asset" to mapOf("type" to "APK", "url" to ""))
        // Ads, OBB assets, a minimum SDK of 99 and an empty file URL are all dropped, while xapk
        // is kept. Matches come back in record order.
        assertEquals(listOf("org.rules.one", "org.rules.bundle"), runBlocking { AppContext.apkPure().resolveSearchResults("rules", 8) }.map { it.packageName })
    }

    @Test
    fun detailsOfAnApp() {
        app(
            "a", "org.details.vlc", "VLC", "developer" to "VideoLAN", "description" to "Plays video.\nAnd music.", "comment_score5" to "3",
            "comment_score1" to "1", "comment_score_stars" to 4.0, "download_count" to "100M+",
            "screenshots" to listOf(mapOf("original" to mapOf("url" to "http://img.example/1.png", "width" to "1920", "height" to "1080"), "thumbnail" to mapOf("url" to ""))),
        )
        val info = runBlocking { AppContext.apkPure().getDetails("org.details.vlc") }!!
        // With description_short empty, the short description is the first line of the
        // description.
        assertEquals(listOf("VLC", "VideoLAN", "Plays video.\nAnd music.", "Plays video.", "100M+"), listOf(info.name, info.developer, info.description, info.shortDescription, info.downloads))
        // The screenshot URL becomes https, and its 1920 by 1080 size gives LANDSCAPE.
        assertEquals(listOf(MediaEntry("https://img.example/1.png", 0, "SCREENSHOT", "LANDSCAPE")), info.screenshots)
        // The count of 4 is the sum of the per-star scores (3 + 1). The per-star counts run from
        // five stars down to one: 3, 0, 0, 0, 1.
        assertEquals(StoreRating(4.0f, 4, 3, 0, 0, 0, 1, "APKPure"), info.rating)
        // An unknown package gives null rather than an exception.
        assertNull(runBlocking { AppContext.apkPure().getDetails("org.details.unknown") })
    }

    @Test
    fun versionsGiveTheAppsFile() {
        app("a", "org.versions.tv", "Versions TV")
        val id = runBlocking { AppContext.apkPure().resolveSearchResults("versions", 8) }.single().id
        // `appsById` is filled by the search above, so the id must come from there.
        val files = AppContext.apkPure().appsById[id]!!.downloadFiles
        // The size is the length of the written text: "apk org.versions.tv" is 19 bytes. The hash
        // is that text's SHA-1.
        assertEquals(listOf(AppEntry("https://download.pureapk.com/b/APK/org.versions.tv", "apk org.versions.tv".length.toLong(), sha1("apk org.versions.tv"), "apk")), files)
    }

    @Test
    fun anInstallSourceNeedsOneOfTheAppsSigners() {
        app("a", "org.install.tv", "Install TV", "version_code" to 30, "sign" to listOf("AB:CD:01"))
        // The signer "abcd01" matches "AB:CD:01" regardless of colons and case, and the version
        // code 30 comes from the record.
        val source = runBlocking { AppContext.apkPure().getInstallSource("org.install.tv", "abcd01") }
        assertEquals(AppResult("apkpure", "APKPure", "org.install.tv", "Install TV", "0.7", "https://img.example/org.install.tv.png", source!!.appId, 30), source)
        // A signer the record does not list gives null.
        assertNull(runBlocking { AppContext.apkPure().getInstallSource("org.install.tv", "ab:cd:02") })
        // With no signer given, any record for the package matches.
        assertEquals(source, runBlocking { AppContext.apkPure().getInstallSource("org.install.tv", null) })
    }
}
