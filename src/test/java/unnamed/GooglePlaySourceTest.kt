/*
 * Tests the Google Play source from AppContext.googlePlay() against a copy of
 * stubs/data/google_play in a temporary folder. Tests can then delete accounts.txt or write a
 * status file without changing the shared samples. The status file makes later calls answer with
 * the HTTP code it holds; for a 429 it also holds a retry delay in seconds. setUp clears the
 * google_play_source preferences, where the anonymous session is kept under anonymous_auth. It
 * also declares the leanback feature for sign-in. failure runs a call and returns its
 * LookupException, whose reason, cause and retry delay the tests check.
 */
package unnamed

import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.quatetix.gplayapi.exceptions.InternalException
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TvRunner

@RunWith(TvRunner::class)
class GooglePlaySourceTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var data: File
    /**
     * A getter, so each use asks AppContext again.
     */
    private val play get() = AppContext.googlePlay()
    private val prefs get() = AppContext.context().getSharedPreferences("google_play_source", 0)

    @Before
    fun setUp() {
        data = File(folder.root, "google_play")
        File("stubs/data/google_play").copyRecursively(data)
        // stubs.data points at the folder root, which holds the copied google_play directory.
        System.setProperty("stubs.data", folder.root.path)
        // With the session cleared, each test starts by signing in anew.
        prefs.edit().clear().commit()
        // A TV: the sign-in sends its features.
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
            .addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_LEANBACK })
    }

    private fun session() = prefs.getString("anonymous_auth", null)

    /**
     * The AssertionError for a call that succeeds is not a LookupException, so it escapes the
     * catch and fails the test.
     */
    private fun failure(block: suspend () -> Unit): LookupException =
        try {
            runBlocking { block() }
            throw AssertionError("no failure")
        } catch (e: LookupException) {
            e
        }

    @Test
    fun theAnonymousSessionIsMadeOnceAndReusedAndAFailedSignInIsAnAuthenticationFailure() {
        runBlocking { play.searchStoreApps("weather", 8) }
        val first = session()
        // The session was created by a TV sign-in.
        assertTrue(first!!.contains("anonymous.tv."))
        runBlocking { play.loadStoreApp("com.example.weathernow") }
        // The details call reuses the saved session rather than signing in again.
        assertEquals(first, session())

        prefs.edit().clear().commit()
        // With the session gone and accounts.txt deleted, the next sign-in fails.
        File(data, "accounts.txt").delete()
        assertEquals(LookupStatus.AUTHENTICATION, failure { play.searchStoreApps("weather", 8) }.reason)
    }

    @Test
    fun searchAndDetailsComeFromTheStoreAndPaidAppsAreNotOffered() {
        val hits = runBlocking { play.searchStoreApps("tv", 8) }
        // The row of name matches comes first, then the row of description matches (Weather Now's).
        assertEquals(listOf("com.example.chessmaster", "com.example.streamtv", "com.example.weathernow"),
            hits.map { it.entry.packageName })
        assertEquals("https://play-lh.googleusercontent.com/streamtv-icon", hits[1].bannerUrl)
        // A limit of 1 keeps only the first name match.
        assertEquals(listOf("com.example.chessmaster"), runBlocking { play.searchStoreApps("tv", 1) }.map { it.entry.packageName })

        val details = runBlocking { play.loadStoreApp("com.example.streamtv") }!!
        assertEquals("Stream TV" to "1.2.0", details.name to details.versionName)
        assertEquals(listOf("TV_SCREENSHOT" to "LANDSCAPE", "SCREENSHOT" to "LANDSCAPE", "SCREENSHOT" to "PORTRAIT"),
            details.screenshots.map { it.type to it.orientation })
        assertEquals("2 млн+", details.downloads)
        assertEquals(200L, details.rating!!.count)
        assertNull(runBlocking { play.loadStoreApp("com.example.missing") })

        // The paid chessmaster gets no offer; the free weathernow does.
        assertNull(runBlocking { play.findStoreApp("com.example.chessmaster") })
        val offer = runBlocking { play.findStoreApp("com.example.weathernow") }!!
        assertEquals("Weather Now" to "com.example.weathernow", offer.name to offer.packageName)
    }

    @Test
    fun aFreeAppsFilesAreDeliveredAndAPaidAppNeedsAPurchase() {
        val files = runBlocking { play.download(play.loadApp("com.example.streamtv")!!) }
        // The base APK and one density split.
        assertEquals(listOf("base.apk", "split_config.xhdpi.apk"), files.map { it.url.substringAfterLast('/') })
        assertEquals(File(data, "files/com.example.streamtv/base.apk").length(), files[0].size)
        // The path ends with the package, the version code 120 and the file name.
        assertTrue(files[0].url.endsWith("/com.example.streamtv/120/base.apk"))

        val paid = failure { play.download(play.loadApp("com.example.chessmaster")!!) }
        assertEquals(LookupStatus.PURCHASE_REQUIRED, paid.reason)
        // The cause is the library's AppNotPurchased exception.
        assertTrue(paid.cause is InternalException.AppNotPurchased)
    }

    @Test
    fun aRejectedSessionIsRenewedOnceForADownload() {
        val app = play.loadApp("com.example.weathernow")!!
        // A session the store no longer knows: it answers 401, and the download signs in again.
        prefs.edit().putString("anonymous_auth", """{"email":"old@example.com","authToken":"expired"}""")
            .putLong("auth_created_at", System.currentTimeMillis()).commit()
        // The stale token fails, the download signs in again, and one file comes back.
        assertEquals(1, runBlocking { play.download(app) }.size)
        // The session was replaced, so the expired token is gone.
        assertFalse(session()!!.contains("expired"))

        // A store that keeps answering 401: one renewal, then the 401 is the failure.
        File(data, "status").writeText("401")
        val failure = failure { play.download(app) }
        assertEquals(LookupStatus.AUTHENTICATION, failure.reason)
        assertEquals(401, (failure.cause as HttpStatusError).statusCode)
    }

    @Test
    fun aTooManyRequestsAnswerBlocksCallsUntilItsRetryAfterPasses() {
        // "429 1" means status 429 with a one-second retry delay.
        File(data, "status").writeText("429 1")
        val limited = failure { play.loadStoreApp("com.example.missing") }
        assertEquals(LookupStatus.RATE_LIMITED to 1L, limited.reason to limited.retryAfterSeconds)

        File(data, "status").delete()
        // The status file is gone, but the call is still inside the one-second window and is
        // refused without a new answer.
        assertEquals(LookupStatus.RATE_LIMITED, failure { play.loadStoreApp("com.example.missing") }.reason)
        // 1.1 seconds takes the clock just past the window, so the missing app then gives null.
        Thread.sleep(1100)
        assertNull(runBlocking { play.loadStoreApp("com.example.missing") })
    }

    @Test
    fun httpFailuresMapToTheirStatus() {
        // 401 maps to AUTHENTICATION, 403 to UNAVAILABLE, and both 408 and 503 to NETWORK.
        for ((code, status) in listOf(401 to LookupStatus.AUTHENTICATION, 403 to LookupStatus.UNAVAILABLE,
            408 to LookupStatus.NETWORK, 503 to LookupStatus.NETWORK)) {
            File(data, "status").writeText("$code")
            val failure = failure { play.loadStoreApp("com.example.missing") }
            assertEquals(status to code, failure.reason to (failure.cause as HttpStatusError).statusCode)
        }
    }
}
