/*
 * Tests FdroidRepository against per-store folders under the StubData root: apps/<package>.json
 * records and repo/<apk> files that app writes. Some tests use the shared AppContext.repoSource(),
 * which keeps what it loaded, so they all load the identical sample(); others build a new
 * FdroidRepository(context) so that it starts with no loaded index. The tests cover search per
 * repository, detail texts and media URLs, APK hashes, mirror failover with a stale or differently
 * signed index, apps whose ids collide, and choosing an APK by SDK and ABI.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubData
import stubs.TvRunner

@RunWith(TvRunner::class)
class FdroidRepositoryTest {
    @get:Rule
    val stubData = StubData()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, because the rule sets the root only when each test starts.
     */
    private val data get() = stubData.root

    /** One app in a repository's data: its record and, for each APK, a file of that name. */
    private fun app(store: String, packageName: String, name: String, vararg apks: String) {
        File(data, "$store/apps").mkdirs()
        File(data, "$store/apps/$packageName.json").writeText(
            """{"packageName":"$packageName","name":"$name","icon":"$packageName.png","license":"GPL-3.0-or-later",
            "categories":["Multimedia"],"lastUpdated":1700000000000,"localized":{"en-US":{"summary":"$name for TV",
            "description":"$name plays what you like on the big screen, with a remote-friendly interface.",
            "whatsNew":"Faster start","phoneScreenshots":["1.png"],"tvBanner":"tvBanner.png"}},
            "packages":[${apks.joinToString(",")}]}"""
        )
        for (apk in apks) {
            // apkName is taken from the APK's JSON, so each listed APK gets a file under repo with
            // the body "APK <name>".
            val apkName = Regex(""""apkName":"([^"]+)"""").find(apk)!!.groupValues[1]
            File(data, "$store/repo/$apkName").apply { parentFile!!.mkdirs() }.writeText("APK $apkName")
        }
    }

    /**
     * abis is inserted as a ready-made list of quoted strings, so the closing brace follows
     * nativecode; apk("a.apk", 2) gives
     * {"apkName":"a.apk","versionCode":2,"versionName":"1.2","minSdkVersion":21}.
     */
    private fun apk(name: String, code: Int, minSdk: Int = 21, abis: String? = null) =
        """{"apkName":"$name","versionCode":$code,"versionName":"1.$code","minSdkVersion":$minSdk""" +
            (abis?.let { ""","nativecode":[$it]}""" } ?: "}")

    /** The same apps for every test through AppContext, whose repository keeps what it loaded. */
    private fun sample() {
        app("fdroid", "org.schabi.newpipe", "NewPipe", apk("org.schabi.newpipe_990.apk", 990))
        app("fdroid", "org.xbmc.kodi", "Kodi", apk("org.xbmc.kodi_21.apk", 21))
        app("izzy", "org.jellyfin.androidtv", "Jellyfin", apk("org.jellyfin.androidtv_12.apk", 12))
        // These files make the icon and screenshot URLs in the details answer 200.
        File(data, "fdroid/repo/icons-640/org.schabi.newpipe.png").apply { parentFile!!.mkdirs() }.writeText("icon")
        File(data, "fdroid/repo/org.schabi.newpipe/en-US/phoneScreenshots/1.png").apply { parentFile!!.mkdirs() }.writeText("shot")
    }

    private fun get(url: String) =
        AppContext.httpClient.value.newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.bytes() }

    /**
     * SHA-256 as lower-case hex, the same form the file entries carry.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun searchFindsAppsInEachRepository() = runBlocking<Unit> {
        sample()
        // "New Pipe" still matches NewPipe even though the query has a space.
        val fdroid = AppContext.repoSource().searchAsync("fdroid", "New Pipe", 8)
        assertEquals(listOf("org.schabi.newpipe"), fdroid.map { it.packageName })
        assertEquals(listOf("NewPipe", "F-Droid", "fdroid", 990L), fdroid.map { listOf(it.name, it.sourceName, it.sourceId, it.versionCode) }[0])
        val izzy = AppContext.repoSource().searchAsync("izzy", "jelly", 8)
        assertEquals(listOf("Jellyfin" to "IzzyOnDroid"), izzy.map { it.name to it.sourceName })
    }

    @Test
    fun detailsCarryTextsIconAndScreenshots() = runBlocking<Unit> {
        sample()
        val details = AppContext.repoSource().details("org.schabi.newpipe", "fdroid")!!
        assertEquals("NewPipe for TV", details.shortDescription)
        assertEquals("Faster start" to "2023-11-14T22:13:20Z", details.changes to details.updated)
        assertEquals("https://f-droid.org/repo/icons-640/org.schabi.newpipe.png", details.iconUrl)
        // The TV banner comes before the phone screenshots, both under the package's en-US folder.
        assertEquals(
            listOf("https://f-droid.org/repo/org.schabi.newpipe/en-US/tvBanner.png", "https://f-droid.org/repo/org.schabi.newpipe/en-US/phoneScreenshots/1.png"),
            details.screenshots.map { it.url }
        )
        assertEquals(200, get(details.iconUrl).first)
        assertEquals(200, get(details.screenshots[1].url).first)
    }

    @Test
    fun filesAreTheApkWithItsHash() = runBlocking<Unit> {
        sample()
        val entry = AppContext.repoSource().searchAsync("izzy", "jellyfin", 8).single()
        // appsById is keyed by the id that search returned.
        val file = AppContext.repoSource().appsById[entry.id]!!.files.single()
        assertEquals("https://packages.codeberg.org/~izzy/fdroid/repo/org.jellyfin.androidtv_12.apk", file.url)
        val (code, bytes) = get(file.url)
        assertEquals(200, code)
        assertEquals(file.size to file.sha256, bytes.size.toLong() to sha256(bytes))
    }

    @Test
    fun anUnreachableMirrorFallsOverToTheNextAndAStaleIndexServesWhenAllFail() = runBlocking<Unit> {
        app("izzy", "org.jellyfin.androidtv", "Jellyfin", apk("org.jellyfin.androidtv_12.apk", 12))
        // Hosts listed in down are unreachable, so with the first mirror down the APK URL comes
        // from the next mirror.
        val down = File(data, "izzy/down").apply { writeText("packages.codeberg.org\n") }
        val repository = FdroidRepository(context)
        val entry = repository.searchAsync("izzy", "jellyfin", 8).single()
        assertEquals("https://apt.izzysoft.de/fdroid/repo/org.jellyfin.androidtv_12.apk", repository.appsById[entry.id]!!.files.single().url)

        // All mirrors go down and the cached index is aged 13 hours, yet that stale index still
        // serves the search.
        down.writeText(FdroidRepository.sources[1].mirrors.joinToString("\n") { it.substringAfter("//").substringBefore('/') })
        File(context.cacheDir, "izzy-index-v1.jar").setLastModified(System.currentTimeMillis() - 13 * 3600_000L)
        assertEquals(listOf("Jellyfin"), FdroidRepository(context).searchAsync("izzy", "jellyfin", 8).map { it.name })

        // With no cached index and no mirror, search gives an empty list but details throws
        // IllegalStateException.
        File(context.cacheDir, "izzy-index-v1.jar").delete()
        assertEquals(emptyList<AppListing>(), FdroidRepository(context).searchAsync("izzy", "jellyfin", 8))
        assertThrows(IllegalStateException::class.java) { runBlocking { FdroidRepository(context).details("org.jellyfin.androidtv", "izzy") } }

        // Nor does an index that another key than the repository's signed.
        down.delete()
        // With mirrors reachable again, storing sources[0]'s fingerprint for izzy makes the
        // fetched index fail its check.
        context.getSharedPreferences("fdroid_source_state", Context.MODE_PRIVATE).edit().putString("izzy_fingerprint", FdroidRepository.sources[0].fingerprint).commit()
        assertEquals(emptyList<AppListing>(), FdroidRepository(context).searchAsync("izzy", "jellyfin", 8))
    }

    @Test
    fun appsWhoseIdsWouldShareAMillionSlotsEachKeepTheirDetails() = runBlocking<Unit> {
        // Both keys' hashes are 6302 modulo 1 000 000.
        app("fdroid", "org.example.app100", "Alpha", apk("alpha_1.apk", 1))
        app("fdroid", "org.example.app11254", "Beta", apk("beta_1.apk", 1))
        val repository = FdroidRepository(context)
        // An empty query lists every app in the repository.
        val found = repository.searchAsync("fdroid", "", 8)
        // Each search id still leads to its own app's details, so neither app overwrites the
        // other.
        assertEquals(listOf("Alpha", "Beta"), found.map { repository.loadAppDetails(it.id, "fdroid", it.packageName)!!.details.name })
    }

    @Test
    fun theNewestApkTheDeviceCanRunIsOffered() = runBlocking<Unit> {
        // The device's first supported ABI, quoted for nativecode.
        val abi = "\"${Build.SUPPORTED_ABIS[0]}\""
        // vlc_4 needs SDK 99 and vlc_3 is mips-only, so vlc_2, which also lists the device ABI, is
        // the newest that runs, ahead of vlc_1, which has no ABI list.
        app(
            "fdroid", "org.videolan.vlc", "VLC",
            apk("vlc_4.apk", 4, minSdk = 99),
            apk("vlc_3.apk", 3, abis = "\"mips\""),
            apk("vlc_2.apk", 2, abis = "\"mips\",$abi"),
            apk("vlc_1.apk", 1)
        )
        app("fdroid", "org.example.mips", "Mips Only", apk("mips_1.apk", 1, abis = "\"mips\""))
        app("fdroid", "org.example.plain", "Plain", apk("plain_1.apk", 1))
        val repository = FdroidRepository(context)
        val found = repository.searchAsync("fdroid", "", 8)
        // The mips-only app is dropped entirely, and VLC is offered at version 2.
        assertEquals(listOf("org.example.plain" to 1L, "org.videolan.vlc" to 2L), found.map { it.packageName to it.versionCode })
        val file = repository.appsById[found[1].id]!!.files.single()
        assertEquals("https://f-droid.org/repo/vlc_2.apk" to sha256("APK vlc_2.apk".toByteArray()), file.url to file.sha256)
    }
}
