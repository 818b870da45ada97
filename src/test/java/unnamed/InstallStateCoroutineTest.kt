/*
 * Drives DetailsViewModel under Robolectric through two flows: a forced install from Google Play,
 * and an uninstall reported by PackageInstallerStatusReceiver. setUp copies the Google Play
 * samples into a temporary folder. It adds com.example.hello, whose base.apk is a real APK copied
 * from the F-Droid samples and whose JSON entry matches it, so an install can complete. setUp also
 * marks the device leanback and allows install requests. The view model works through the main
 * looper, so the tests pump it with idleUntil before reading uiState.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.internal.installer.PackageInstallerStatusReceiver
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TvDevice
import stubs.TvRunner

/** The app screen's force install through Google Play (DetailsViewModel.forceInstall) and its uninstall outcomes. */
@RunWith(TvRunner::class)
class InstallStateCoroutineTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @get:Rule
    val folder = TemporaryFolder()

    /** Google Play's sample data, with F-Droid's real Hello TV APK as a free app of its own. */
    @Before
    fun setUp() {
        val data = File(folder.root, "google_play")
        File("stubs/data/google_play").copyRecursively(data)
        File("stubs/data/fdroid/repo/com.example.hello_3.apk").copyTo(File(data, "files/com.example.hello/base.apk"))
        // versionCode 3 matches the APK checked at the end of the first test, and isFree lets its
        // files be delivered.
        File(data, "apps/com.example.hello.json").writeText("""{"displayName": "Hello TV", "versionCode": 3, "versionName": "1.3", "isFree": true}""")
        System.setProperty("stubs.data", folder.root.path)
        AppContext.context = context
        TvDevice.leanback()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
    }

    /** Runs the main looper, as the TV does, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // Capped at 30 seconds; if done is still false afterwards, the assertion fails with "timed
        // out" instead of the test hanging.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs queued main-looper work; the short sleep gives background threads time between
            // passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        assertTrue("timed out", done())
    }

    /** The screen of [packageName] from Google Play, its source finding it incompatible, after the force install button. */
    private fun forceInstall(packageName: String): DetailsViewModel {
        val app = runBlocking { AppContext.googlePlay().loadStoreApp(packageName) }!!
        val viewModel = DetailsViewModel("google_play")
        // Sets up the state after loading, with the source reporting INCOMPATIBLE.
        viewModel.state.update { it.copy(isLoading = false, item = app, isResolvingDownload = false, downloadError = DownloadError.INCOMPATIBLE) }
        viewModel.forceInstall(context)
        // Waits until forcing, installing and downloading have all finished.
        idleUntil { !viewModel.uiState.value.isForcingInstall && viewModel.uiState.value.installStatus != InstallStatus.INSTALLING &&
                !viewModel.uiState.value.isDownloading }
        return viewModel
    }

    @Test
    fun forceInstallFetchesGooglePlaysFilesAndInstallsThem() {
        val state = forceInstall("com.example.hello").uiState.value
        assertNull(state.downloadError)
        assertTrue("$state", state.isInstalled)
        assertEquals("google_play", state.installReceipt!!.sourceId)
        // The package manager now holds version 3, the version code of the copied APK.
        assertEquals(3L, context.packageManager.getPackageInfo("com.example.hello", 0).longVersionCode)
    }

    @Test
    fun threeRoundsWithoutFilesEndInForceInstallFailed() {
        // A paid app is never delivered: each round ends in PURCHASE_REQUIRED, which tries again.
        val state = forceInstall("com.example.chessmaster").uiState.value
        // The paid app's three rounds all fail, which ends in FORCE_INSTALL_FAILED.
        assertEquals(DownloadError.FORCE_INSTALL_FAILED, state.downloadError)
        assertFalse(state.isForcingInstall)
        assertTrue(state.appFiles.isNullOrEmpty())
    }

    @Test
    fun anUninstallReportedByTheInstallerDropsTheReceiptAndTheInstalledState() {
        val app = runBlocking { AppContext.googlePlay().loadStoreApp("com.example.streamtv") }!!
        // Registers the package as installed, so a receipt for it can be found.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; versionName = "1" })
        val receipt = InstallReceipts.find(context, app.packageName, "google_play")
        val viewModel = DetailsViewModel("google_play")
        viewModel.state.update { it.copy(isInstalled = true, installReceipt = receipt, item = app) }
        // Collection starts before the broadcast, and idling the looper lets the collector
        // subscribe first, so the uninstall event is not missed.
        viewModel.viewModelScope.launch { viewModel.collectUninstalls(context) }
        shadowOf(Looper.getMainLooper()).idle()
        // The package is removed before the receiver reports it.
        shadowOf(context.packageManager).deletePackage(app.packageName)
        PackageInstallerStatusReceiver().onReceive(context, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            .putExtra("action_uninstall", true).putExtra("uninstall_package_name", app.packageName))
        idleUntil { !viewModel.uiState.value.isInstalled }
        assertNull(viewModel.uiState.value.installReceipt)
        // Without a source id, the lookup finds no receipt from any source.
        assertNull(InstallReceipts.find(context, app.packageName))
        assertNotNull(receipt)
    }
}
