/*
 * Tests GitHubUpdateSource, which links known package names and negative listing ids to GitHub
 * repositories. The release data lives under the StubData rule's root as
 * github/<owner>/<repo>/<tag>. Each tag folder holds asset files and, optionally, a .published
 * timestamp. The shared AppContext.github() instance keeps the releases it has found. Tests that
 * need an unprimed view therefore build their own GitHubUpdateSource. The checks cover search by
 * name, details, asset URLs and downloads, version parsing from tags, the choice of APK, and
 * retrying after a failed check.
 */
package unnamed

import android.os.Build
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubData
import stubs.TvRunner

@RunWith(TvRunner::class)
class GitHubUpdateSourceTest {
    @get:Rule
    val stubData = StubData()

    /**
     * A getter, because the rule sets its root anew for each test.
     */
    private val data get() = stubData.root

    /** A release of [repo] published at [date], with an asset file for each name. */
    private fun release(repo: String, tag: String, date: String?, vararg assets: String) {
        // The repository name contains a slash, so this creates owner, repo and tag folders.
        val folder = File(data, "github/$repo/$tag").apply { mkdirs() }
        // With a null date, no .published file is written.
        date?.let { File(folder, ".published").writeText(it) }
        // Each asset holds "APK <name>", which filesAreTheReleaseAsset reads back over HTTP.
        for (asset in assets) File(folder, asset).writeText("APK $asset")
    }

    /** The same release for every test through AppContext, whose source keeps what it found. */
    private fun sample() =
        release("yuliskov/SmartTube", "29.10", "2024-05-02T10:00:00Z", "SmartTube_stable_29.10_arm64-v8a.apk", "SmartTube_stable_29.10_universal.apk")

    @Test
    fun searchFindsAKnownAppByName() = runBlocking<Unit> {
        sample()
        // The lowercase query "smart tube", with a space, still finds SmartTube.
        val hit = AppContext.github().findAppByName("smart tube")!!
        assertEquals(
            AppListing(-10003, "SmartTube", "org.smarttube.stable", "https://github.com/yuliskov.png?size=256", 0L, "29.10", 0, "github", "GitHub"),
            hit.entry
        )
        assertEquals("https://opengraph.githubassets.com/catalog-preview/yuliskov/SmartTube", hit.bannerUrl)
        // A full name finds its own app, not an earlier one whose name it contains.
        release("Bylumpa/LAMPA-ATV", "1.0", null, "app-lite-release.apk")
        assertEquals("top.rootu.lumpa", AppContext.github().findAppByName("LAMPA Uncensored")!!.entry.packageName)
    }

    @Test
    fun detailsOfAKnownApp() = runBlocking<Unit> {
        sample()
        val details = AppContext.github().getUpdateByPackage("org.smarttube.stable")!!
        assertEquals(listOf("yuliskov", "29.10", "2024-05-02T10:00:00Z"), listOf(details.developer, details.versionName, details.updated))
        // The description is the app's known text, followed by a blank line and a line naming the
        // source repository.
        assertEquals("Свободный видеоклиент, оптимизированный для Android TV.\n\nИсточник: GitHub — yuliskov/SmartTube", details.description)
        assertEquals("https://github.com/yuliskov/SmartTube", AppContext.github().getRepoUrl("org.smarttube.stable"))
    }

    @Test
    fun filesAreTheReleaseAsset() = runBlocking<Unit> {
        sample()
        // -10003 is SmartTube's listing id; of the two assets, a single file comes back, the
        // universal one.
        val file = AppContext.github().getUpdateById(-10003)!!.single()
        assertEquals("https://github.com/yuliskov/SmartTube/releases/download/29.10/SmartTube_stable_29.10_universal.apk", file.url)
        // Downloads the URL through the shared OkHttp client and receives the text that release
        // wrote.
        val body = AppContext.httpClient.value.newCall(Request.Builder().url(file.url).build()).execute().use { it.body!!.string() }
        assertEquals("APK SmartTube_stable_29.10_universal.apk", body)
    }

    @Test
    fun theLatestReleaseGivesTheVersion() = runBlocking<Unit> {
        release("MuntashirAkon/AppManager", "v3.0.0", "2023-01-01T00:00:00Z", "AppManager_v3.0.0.apk")
        release("MuntashirAkon/AppManager", "v4.0.1", "2024-01-01T00:00:00Z", "AppManager_v4.0.1-debug.apk", "AppManager_v4.0.1.apk")
        release("lampa-app/LAMPA", "v412", null, "app-lite-release.apk")
        release("rumboalla/apkupdater", "0.0.57-ci", null, "com.apkupdater.ci-release.apk")
        release("theothernt/AerialViews", "1.7.3+tv", null, "aerial-views-1.7.3.apk")
        val source = GitHubUpdateSource()
        val versions = listOf("io.github.muntashirakon.AppManager", "top.rootu.lampa", "com.apkupdater.ci", "com.neilturner.aerialviews")
            .map { source.getUpdateByPackage(it)!!.let { info -> info.versionName to info.versionCode } }
        // The newest AppManager release by date, v4.0.1, gives "4.0.1" with code 0. "v412" keeps
        // its v and gives code 412. "0.0.57-ci" gives code 57. "1.7.3+tv" loses its suffix and
        // gives code 0.
        assertEquals(listOf("4.0.1" to 0L, "v412" to 412L, "0.0.57-ci" to 57L, "1.7.3" to 0L), versions)
        assertEquals(
            "https://github.com/theothernt/AerialViews/releases/download/1.7.3%2Btv/aerial-views-1.7.3.apk",
            source.getUpdateById(-10005)!!.single().url
        )
    }

    @Test
    fun anApkIsPickedByPatternThenDeviceAbiThenUniversal() = runBlocking<Unit> {
        // The device's most preferred ABI, so the matching asset name follows whatever the runner
        // reports.
        val abi = Build.SUPPORTED_ABIS[0]
        release("nova-video-player/aos-AVP", "v6.2", null, "nova-6.2-mips.apk", "nova-6.2-universal.apk", "nova-6.2-$abi.apk")
        release("romanvht/ByeByeDPI", "1.0", null, "byedpi-mips.apk", "byedpi-universal.apk")
        release("rumboalla/apkupdater", "0.0.58-ci", null, "apkupdater-other.apk")
        release("localsend/localsend", "v1.15", null, "LocalSend-1.15-source.zip")
        val source = GitHubUpdateSource()
        // The asset for the device ABI beats the universal and mips ones.
        assertEquals("nova-6.2-$abi.apk", source.getUpdateById(-10006)!!.single().url.substringAfterLast('/'))
        // Without an asset for the device ABI, the universal APK beats mips.
        assertEquals("byedpi-universal.apk", source.getUpdateById(-10009)!!.single().url.substringAfterLast('/'))
        // These two ids get no file: one release has only a zip and the other an APK name with no
        // recognised pattern.
        assertNull(source.getUpdateById(-10000))
        assertNull(source.getUpdateById(-10007))
    }

    @Test
    fun aFailedCheckIsRetriedAndAFoundReleaseIsKept() = runBlocking<Unit> {
        val source = GitHubUpdateSource()
        // No release exists yet, so the result is null; the next call checks again instead of
        // keeping the failure.
        assertNull(source.getUpdateByPackage("org.localsend.localsend_app"))
        release("localsend/localsend", "v1.15.4", "2024-01-01T00:00:00Z", "LocalSend-1.15.4-android-arm32v7.apk")
        assertEquals("1.15.4", source.getUpdateByPackage("org.localsend.localsend_app")!!.versionName)
        release("localsend/localsend", "v1.16.0", "2024-06-01T00:00:00Z", "LocalSend-1.16.0-android-arm32v7.apk")
        // A newer release written later is not picked up, because this instance keeps the 1.15.4
        // it already found.
        assertEquals("1.15.4", source.getUpdateByPackage("org.localsend.localsend_app")!!.versionName)
    }
}
