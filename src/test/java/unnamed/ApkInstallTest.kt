/*
 * Tests `ApkInstaller.launchInstall` and `install` on the platform's package installer. Files are
 * either downloaded from the "fdroid" records or taken from the stub data tree. All three outcome
 * callbacks append to `outcomes`, and the type of what arrives tells the cases apart: `true` for a
 * finished session, an exception for a refusal, or an `InstallResult` when the system takes over.
 * `idleUntil` pumps the main looper until the outcome arrives. The tests cover session installs,
 * split sets, ABI refusal, catalogue and signer checks, the intent installer, the store's own
 * background update, and what happens without the install allowance.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dev.prinevan.openstore.internal.installer.PackageInstallerStatusReceiver
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import stubs.TvRunner
import unnamed.ApkInstaller.Companion.toHex

/** Installing downloaded files as the app screen and the updates do: ApkInstaller.launchInstall. */
@RunWith(TvRunner::class)
class ApkInstallTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every test gets its own installer, built on the application context.
     */
    private val installer = ApkInstaller(context)
    /**
     * The success, failure and hand-over callbacks all feed this list, so each test checks both
     * the type and the count of what arrived.
     */
    private val outcomes = mutableListOf<Any>()

    /**
     * Installs are allowed by default. The tests that need the allowance missing turn it off
     * first.
     */
    @Before
    fun allowInstalls() = shadowOf(context.packageManager).setCanRequestPackageInstalls(true)

    /** Runs the main looper, as the TV does, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // The loop stops when `done` holds or after 20 seconds. The assertion afterwards fails the
        // test only when the deadline was reached first.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        assertTrue("timed out", done())
    }

    /** An app's files from F-Droid's stand-in, downloaded as the app screen downloads them. */
    private fun fdroidApp(name: String): StoreBundle {
        val entries = runBlocking {
            // The first hit with exactly this name is taken, because a search can also return
            // other apps.
            val hit = AppContext.repoSource().searchAsync("fdroid", name, 8).first { it.name == name }
            AppContext.featuredStoreResolver().fetchFromSource(hit.id, false, null, false, null, "fdroid")!!
        }
        val download = CoroutineScope(Dispatchers.IO).async {
            // The download gets a fresh file list and fresh counters, and its progress is ignored.
            // Its total is the sum of all entry sizes.
            installer.download(entries, mutableListOf(), false, false, AtomicLong(), Ref.LongRef(), entries.sumOf { it.size }) { _, _, _ -> }
        }
        idleUntil { download.isCompleted }
        return StoreBundle(runBlocking { download.await() }, "fdroid", entries, name)
    }

    private fun install(packageName: String, bundle: StoreBundle) {
        // The Main scope puts the install's callbacks on the looper that `idleUntil` pumps.
        installer.launchInstall(packageName, bundle, { outcomes += it }, { outcomes += it }, { outcomes += it }, CoroutineScope(Dispatchers.Main))
        idleUntil { outcomes.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle() // the status receiver's broadcast
    }

    @Test
    fun singleApkInstallsThroughASessionAndOpens() {
        install("com.example.hello", fdroidApp("Hello TV"))
        assertEquals(listOf<Any>(true), outcomes)
        // Version 3 is the version code of the APK in the stub repo.
        assertEquals(3L, context.packageManager.getPackageInfo("com.example.hello", 0).longVersionCode)
        assertEquals("Приложение установлено", ShadowToast.getTextOfLatestToast())
        assertNotNull(context.packageManager.getLeanbackLaunchIntentForPackage("com.example.hello"))
        // After a session finishes, no pending session is left in the registry.
        assertTrue(SessionRegistry.pendingSessions.isEmpty())
    }

    @Test
    fun splitSetInstallsItsBaseWithTheSplitsThatFitTheDevice() {
        // The ABIs are listed in preference order, and the splits are chosen to fit them.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        val set = File(context.cacheDir, "com.example.splits.xapk")
        // The path is relative to the working directory. The copy is renamed with an .xapk
        // extension and passed as an "apkpure" bundle.
        File("stubs/data/apkpure/files/com.example.splits.apk").copyTo(set)
        install("com.example.splits", StoreBundle(listOf(set), "apkpure", emptyList(), "Split Demo TV"))
        assertEquals(listOf<Any>(true), outcomes)
        assertEquals(2L, context.packageManager.getPackageInfo("com.example.splits", 0).longVersionCode)
        // The extracted APKs may be deleted after the outcome has been reported, so the test waits
        // for the directory to empty.
        idleUntil { File(context.cacheDir, "split-installer").list()!!.isEmpty() } // the extracted APKs are removed
    }

    @Test
    fun apkForAnotherAbiIsRefusedWithTheCheckersMessage() {
        // The refusal comes before any session is opened, so the installer's session list stays
        // empty.
        install("com.example.mipsonly", fdroidApp("MIPS Only"))
        val refused = outcomes.single() as AbiCompatibilityException
        assertTrue(refused.message, refused.message!!.contains("mips"))
        assertTrue(context.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun storeCatalogFileMustHoldThePackageAndVersionOfItsEntry() {
        val apk = File("stubs/data/fdroid/repo/com.example.hello_3.apk")
        // The catalogue entry declares version code 4 while the APK holds 3, so the "remote-json"
        // check refuses the file.
        val entry = AppEntry("https://catalog.example/hello.apk", apk.length(), "", "apk", "com.example.hello", 4)
        install("com.example.hello", StoreBundle(listOf(apk), "remote-json", listOf(entry), "Hello TV"))
        assertEquals("Store: APK не соответствует каталогу", (outcomes.single() as Exception).message)
        outcomes.clear()
        // The same file passes once the entry's version code matches the APK's.
        install("com.example.hello", StoreBundle(listOf(apk), "remote-json", listOf(entry.copy(versionCode = 3)), "Hello TV"))
        assertEquals(listOf<Any>(true), outcomes)
    }

    @Test
    fun aptoideSetMustBeSignedByTheSignerItsStoreNames() {
        val apk = File("stubs/data/fdroid/repo/com.example.hello_3.apk")
        // This reads the APK's own certificate digest, which the bundle's store info is then
        // compared with.
        val signer = ApkSignatures.certificateDigests(apk, 35, "SHA-1").single()
        // The bundle's store info names the package, version 3 and a signer digest, and its entry
        // carries the APK's MD5 in hex.
        fun aptoide(signature: String) = StoreBundle(listOf(apk), "aptoide", listOf(AppEntry("https://pool.apk.aptoide.com/hello.apk", apk.length(),
            ApkInstaller.computeDigest(apk, "MD5")!!.toHex(), "apk", storeInfo = StoreInfo("com.example.hello", 3, signature, emptySet()))), "Hello TV")
        // A signer digest that is not the APK's certificate is refused before any install.
        install("com.example.hello", aptoide("00".repeat(20)))
        assertEquals("Aptoide: подпись APK не совпадает или недоступна", (outcomes.single() as Exception).message)
        outcomes.clear()
        install("com.example.hello", aptoide(signer))
        assertEquals(listOf<Any>(true), outcomes)
    }

    @Test
    fun intentInstallerHandsTheApkToTheSystemThroughTheFileProvider() {
        // `commit` writes synchronously, so the installer sees the "intent" setting when it reads
        // it.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("installer_type", "intent").commit()
        install("com.example.hello", fdroidApp("Hello TV"))
        // The intent path reports an `InstallResult` instead of `true`, because the install is
        // handed over to the system.
        val handedOver = outcomes.single() as InstallResult
        assertEquals("com.example.hello" to 3L, handedOver.packageName to handedOver.versionCode)
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The last two path segments are dropped, so only the provider's scheme and authority are
        // compared.
        assertEquals("content://com.greenline.store.provider", intent.data.toString().substringBeforeLast('/').substringBeforeLast('/'))
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun storesOwnUpdateInstallsInTheBackgroundWithoutTheAllowanceCheck() {
        // The allowance is off, yet `install` still succeeds and opens no settings screen.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        val result = CompletableDeferred<Boolean>()
        installer.install("com.example.hello", listOf(File("stubs/data/fdroid/repo/com.example.hello_3.apk")), result)
        idleUntil { result.isCompleted }
        assertTrue(runBlocking { result.await() })
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
    }

    @Test
    fun withoutTheAllowanceTheSettingOpensAndNothingInstalls() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        // The bundle has no entries, so only the allowance check can stop this install.
        install("com.example.hello", StoreBundle(listOf(File("stubs/data/fdroid/repo/com.example.hello_3.apk")), "fdroid", emptyList(), "Hello TV"))
        // A missing allowance is reported as `InstallerNotFoundException`, and the system's
        // unknown-sources setting is opened instead.
        assertTrue(outcomes.single() is InstallerNotFoundException)
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context as android.app.Application).nextStartedActivity.action)
    }
}
