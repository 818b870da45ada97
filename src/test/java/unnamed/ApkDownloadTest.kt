/*
 * Tests the installer's download step. Each test writes catalogue records and APK bytes under the
 * rule's data root, resolves an entry through the repo source and the featured-store resolver,
 * then downloads it. `download` runs on the IO dispatcher while the main looper is pumped, so
 * progress reports arrive on the main thread as they would on a device. Three fields collect
 * per-test results: `files` gets every file the download creates, `bytes` keeps a running byte
 * count, and `progress` records each report as [percent, current, total]. The tests cover cache
 * naming, hash refusal, cache reuse, pinned "videolan" releases, Aptoide size and digest checks,
 * and how a checksum's format picks its algorithm.
 */
package unnamed

import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.jpountz.xxhash.XXHashFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubs.StubData
import stubs.TvRunner
import unnamed.ApkInstaller.Companion.toHex

@RunWith(TvRunner::class)
class ApkDownloadTest {
    @get:Rule
    val stubData = StubData()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is a getter, so the rule's root is read each time it is used, after the rule has
     * prepared it, rather than once when the test class is built.
     */
    private val data get() = stubData.root
    /**
     * Every file a download creates is added here, including files that are later refused, so
     * tests can assert on the whole list.
     */
    private val files = mutableListOf<File>()
    /**
     * The total is cumulative across all downloads in one test, which is why the reuse test
     * expects twice the entry's size.
     */
    private val bytes = AtomicLong()
    private val progress = mutableListOf<List<Long>>()

    /** NewPipe in F-Droid's data with an APK of these bytes; its download file, as the resolver gives it. */
    private fun newPipe(apk: String): AppEntry = runBlocking {
        // The record's apkName must match the name `apkFile` builds, or the resolved entry would
        // point at a missing file.
        File(data, "fdroid/apps").mkdirs()
        File(data, "fdroid/apps/org.schabi.newpipe.json").writeText(
            """{"packageName":"org.schabi.newpipe","name":"NewPipe","icon":"org.schabi.newpipe.png","license":"GPL-3.0-or-later",
            "categories":["Multimedia"],"lastUpdated":1700000000000,"localized":{"en-US":{"summary":"NewPipe for TV",
            "description":"NewPipe plays what you like on the big screen, with a remote-friendly interface, and keeps no account.",
            "whatsNew":"Faster start","phoneScreenshots":["1.png"],"tvBanner":"tvBanner.png"}},
            "packages":[{"apkName":"org.schabi.newpipe_990.apk","versionCode":990,"versionName":"0.99","minSdkVersion":21}]}"""
        )
        // The repo directory does not exist yet, so its parent directories are created before the
        // bytes are written.
        apkFile().apply { parentFile!!.mkdirs() }.writeText(apk)
        // `single()` throws unless the search returns exactly one hit, so any extra "fdroid"
        // record under the root would break every test here.
        val hit = AppContext.repoSource().searchAsync("fdroid", "NewPipe", 8).single()
        // The resolver returns a list of file entries, and this app must resolve to exactly one.
        AppContext.featuredStoreResolver().fetchFromSource(hit.id, false, null, false, null, "fdroid")!!.single()
    }

    private fun apkFile() = File(data, "fdroid/repo/org.schabi.newpipe_990.apk")

    /** Downloads on the IO dispatcher while the main looper runs the progress reports, as on a device. */
    private fun download(entry: AppEntry, aptoide: Boolean = false): File {
        // The download runs off the main thread because its progress callback must run on the main
        // looper, and the callback asserts that it does.
        val job = CoroutineScope(Dispatchers.IO).async {
            ApkInstaller(context).download(listOf(entry), files, false, aptoide, bytes, Ref.LongRef(), entry.size) { pct, cur, total ->
                assertTrue(Looper.getMainLooper().isCurrentThread)
                progress += listOf(pct.toLong(), cur, total)
            }.single()
        }
        // Progress reports posted to the main looper run only when the test idles it. The short
        // sleep stops the loop from spinning while the download works.
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        // `await` rethrows whatever the download threw, which is what the `assertThrows` calls in
        // the tests catch.
        return runBlocking { job.await() }
    }

    private fun digest(algorithm: String, bytes: ByteArray) = MessageDigest.getInstance(algorithm).digest(bytes).toHex()

    @Test
    fun fdroidFileDownloadsToTheCacheWithItsHash() {
        val entry = newPipe("NewPipe 0.99 APK")
        val file = download(entry)
        assertEquals(context.externalCacheDir ?: context.cacheDir, file.parentFile)
        // The expected name is package, version code, `1` and a 16-hex-digit suffix, such as
        // `org.schabi.newpipe_990_1_0123456789abcdef.apk`.
        assertTrue(file.name, file.name.matches(Regex("org\\.schabi\\.newpipe_990_1_[0-9a-f]{16}\\.apk")))
        assertArrayEquals(apkFile().readBytes(), file.readBytes())
        assertEquals(entry.sha256, digest("SHA-256", file.readBytes()))
        assertEquals(listOf(file), files)
        assertEquals(entry.size, bytes.get())
        // A small file produces exactly one report, at 100 percent, with current and total both
        // equal to the entry's size.
        assertEquals(listOf(listOf(100L, entry.size, entry.size)), progress)
    }

    @Test
    fun fileThatDoesNotMatchItsHashIsRefusedAndNotKept() {
        val entry = newPipe("NewPipe 0.99 APK")
        // The served bytes change after the entry was resolved, so the entry's SHA-256 still
        // describes the old bytes, and one letter's case is enough to break the match.
        apkFile().writeText("NewPipe 0.99 apk")
        val refused = assertThrows(ChecksumMismatchException::class.java) { download(entry) }
        // The refused file stays listed for the caller to remove, but is not taken as good later:
        // with the right bytes back on the server, it is fetched again.
        assertEquals(listOf(refused.file), files)
        // With the right bytes restored, the second download must fetch them again rather than
        // accept the refused file it left behind.
        apkFile().writeText("NewPipe 0.99 APK")
        assertEquals("NewPipe 0.99 APK", download(entry).readText())
    }

    @Test
    fun cachedFileWithItsSizeAndHashIsReusedWithoutARequest() {
        val entry = newPipe("NewPipe 0.99 APK")
        val first = download(entry)
        // Deleting the source file shows the second call makes no request. The byte counter still
        // grows by the entry's size for the reused file.
        assertTrue(apkFile().delete())
        assertEquals(first, download(entry))
        assertEquals(2 * entry.size, bytes.get())
    }

    @Test
    fun videoLanEntryIsHeldToThePinnedReleaseAndItsFileToThePins() = runBlocking<Unit> {
        // The device reports only armeabi-v7a, so the resolver picks the file for that ABI.
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a"))
        File(data, "videolan/vlc-android/3.7.0").mkdirs()
        // These bytes are written where the pinned release's file is expected, but they are not
        // that release.
        File(data, "videolan/vlc-android/3.7.0/VLC-Android-3.7.0-armeabi-v7a.apk").writeText("not the VLC release")
        val vlc = AppContext.featuredStoreResolver().fetchFromSource(-200000001, false, null, false, null, "videolan")!!.single()
        assertNotNull(vlc.videoLanInfo)

        // This URL names a release that is not among the pins. It is refused before anything is
        // downloaded, so `files` stays empty.
        val other = vlc.copy(url = "https://download.videolan.org/pub/videolan/vlc-android/3.6.0/VLC-Android-3.6.0-armeabi-v7a.apk")
        other.videoLanInfo = vlc.videoLanInfo
        val unknown = assertThrows(IllegalStateException::class.java) { download(other) }
        assertEquals("VideoLAN: неизвестный установочный файл", unknown.message)
        assertEquals(emptyList<File>(), files)

        // The stand-in's file is not the pinned release: refused for its size before any other pin.
        val refused = assertThrows(IllegalStateException::class.java) { download(vlc) }
        assertEquals("VideoLAN: файл повреждён или несовместим с устройством", refused.message)
    }

    @Test
    fun aptoideFilesAreHeldToTheirDeclaredSizeMd5AndSha1() = runBlocking<Unit> {
        val split = "split APK".toByteArray()
        File(data, "aptoide/files").mkdirs()
        File(data, "aptoide/files/split.apk").writeBytes(split)
        File(data, "aptoide/files/org.example.radio.apk").writeText("radio APK")
        File(data, "aptoide/apps").mkdirs()
        // Both declared paths are built on this prefix, and their last segment names the file
        // under `aptoide/files`.
        val pool = "https://pool.apk.aptoide.com/appupdater"
        // The main APK declares size 5 but is 9 bytes long. The split declares its true size and
        // MD5 but a SHA-1 made of zeros.
        File(data, "aptoide/apps/radio.json").writeText(Gson().toJson(mapOf(
            "packageName" to "org.example.radio", "title" to "Radio", "iconUrl" to "https://img.example/radio.png", "store" to mapOf("name" to "appupdater"),
            "file" to mapOf("version" to "1.2", "versionCode" to 12, "signer" to mapOf("name" to "AB:CD"), "path" to "$pool/org.example.radio.apk", "size" to 5),
            "assets" to mapOf("apkFiles" to listOf(mapOf("path" to "$pool/split.apk", "size" to split.size, "md5" to digest("MD5", split), "hash" to "00".repeat(20)))),
        )))
        val id = AppContext.aptoide().loadApp("org.example.radio")!!.id
        // The resolver returns the split entry first and the main entry second, and the
        // destructuring relies on that order.
        val (splitFile, main) = AppContext.featuredStoreResolver().fetchFromSource(id, false, null, false, null, "aptoide")!!

        // The download is held to the declared 5 bytes while it streams, so the 9-byte file fails
        // with an IOException rather than a checksum error.
        val tooBig = assertThrows(IOException::class.java) { download(main, aptoide = true) }
        assertEquals("Aptoide: размер APK превышает заявленный", tooBig.message)
        assertEquals(0L, files.single().length()) // the chunk that would pass the size is not written
        // The split passes its size and MD5 checks and fails only on SHA-1. The exception carries
        // the declared value as `expected`.
        val wrongSha1 = assertThrows(ChecksumMismatchException::class.java) { download(splitFile, aptoide = true) }
        assertEquals("00".repeat(20), wrongSha1.expected)
        // The same entry with its true SHA-1 downloads and keeps its bytes.
        assertEquals("split APK", download(splitFile.copy(hashSha1 = digest("SHA-1", split)), aptoide = true).readText())
    }

    @Test
    fun checksumKindIsToldByItsLength() {
        // `verifyChecksum` chooses the algorithm from the checksum's form. 64 hex digits are read
        // as SHA-256 in either case, 24 base64 characters as MD5, and 16 hex digits as xxHash64
        // with seed 0.
        val file = File(context.cacheDir, "checked.apk").apply { writeText("APK bytes") }
        fun digest(algorithm: String) = MessageDigest.getInstance(algorithm).digest(file.readBytes())
        val xxHash = XXHashFactory.fastestInstance().hash64().hash(file.readBytes(), 0, file.length().toInt(), 0)
        assertTrue(ApkInstaller.verifyChecksum(file, digest("SHA-256").toHex().uppercase()))
        assertTrue(ApkInstaller.verifyChecksum(file, Base64.encodeToString(digest("MD5"), Base64.NO_WRAP)))
        assertTrue(ApkInstaller.verifyChecksum(file, "%016x".format(xxHash)))
        // An xxHash value off by one is refused, which shows the 16-digit form is really compared.
        assertFalse(ApkInstaller.verifyChecksum(file, "%016x".format(xxHash + 1)))
        // The MD5 bytes reversed still give 32 hex digits, but they do not match, so the result is
        // false.
        assertFalse(ApkInstaller.verifyChecksum(file, digest("MD5").reversedArray().toHex()))
        // A blank checksum is accepted without any comparison.
        assertTrue(ApkInstaller.verifyChecksum(file, " "))
    }
}
