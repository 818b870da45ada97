/*
 * Checks prepareSplitApk against a sample split set and a single APK from the test data. It covers
 * which entries are chosen for the device's ABIs and screen density, the order they are returned
 * in, and the InstallException messages for refused sets. bundle writes any entries into a
 * temporary .xapk. resigned signs an APK again with a freshly generated RSA key, which produces
 * the signer mismatches. The boolean last argument switches to the rules used for the "aptoide"
 * source, under which a set installs whole.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.apksig.ApkSigner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import stubs.TvPackageInstaller
import stubs.TvRunner

/** SplitApkInstaller.prepareSplitApk's rules: which APKs of a set install, and which sets are refused. */
@RunWith(TvRunner::class)
class SplitApkInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val installer = SplitApkInstaller(context)
    private val sample = File("stubs/data/apkpure/files/com.example.splits.apk")
    private val hello = File("stubs/data/fdroid/repo/com.example.hello_3.apk")

    /**
     * Reads one entry's bytes from the sample set, so bundles can reuse its real APKs.
     */
    private fun entry(name: String) = ZipFile(sample).use { it.getInputStream(it.getEntry(name)).readBytes() }

    /** A bundle (.xapk) of these entries. */
    private fun bundle(vararg entries: Pair<String, ByteArray>): File {
        val file = File.createTempFile("set", ".xapk", context.cacheDir)
        ZipOutputStream(file.outputStream()).use { zip ->
            for ((name, bytes) in entries) {
                // Entries are written in the given order, which is how the last case puts a split
                // ahead of base.apk.
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
            }
        }
        return file
    }

    /** The APK signed again with a key of its own. */
    private fun resigned(apk: ByteArray): ByteArray {
        // A fresh RSA 2048 key with its own certificate, so the new signer differs from every
        // other APK's.
        val key = HeldCertificate.Builder().rsa2048().build()
        val input = File.createTempFile("unsigned", ".apk", context.cacheDir).apply { writeBytes(apk) }
        val output = File.createTempFile("signed", ".apk", context.cacheDir)
        // A single signer config named "other". setMinSdkVersion(21) tells apksig the oldest
        // platform version the signatures must verify on.
        ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("other", key.keyPair.private, listOf(key.certificate)).build()))
            .setInputApk(input).setOutputApk(output).setMinSdkVersion(21).build().sign()
        return output.readBytes()
    }

    /**
     * The install names of the chosen splits, in the order prepareSplitApk returns them.
     */
    private fun names(prepared: PreparedSplits) = prepared.splits.map { it.installName }

    @Test
    fun baseComesFirstWithTheSplitsOfTheDevicesAbiAndNearestDensity() {
        // x86_64 comes first in the supported ABIs, so its split is chosen over the arm64 one.
        // With the default density, the mdpi split is taken.
        ShadowBuild.setSupportedAbis(arrayOf("x86_64", "arm64-v8a"))
        // Each call gets a fresh copy of the sample under its own name.
        assertEquals(listOf("base.apk", "split_config.mdpi.apk", "split_config.x86_64.apk"),
            names(installer.prepareSplitApk("com.example.splits", listOf(sample.copyTo(File(context.cacheDir, "a.xapk"))), false)))
        // With xhdpi qualifiers and arm64 as the only ABI, the chosen splits follow, and base
        // still comes first.
        RuntimeEnvironment.setQualifiers("xhdpi")
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        assertEquals(listOf("base.apk", "split_config.arm64_v8a.apk", "split_config.xhdpi.apk"),
            names(installer.prepareSplitApk("com.example.splits", listOf(sample.copyTo(File(context.cacheDir, "b.xapk"))), false)))
        // Aptoide's sets install whole, base first.
        assertEquals(listOf("base.apk", "split_config.mdpi.apk"),
            names(installer.prepareSplitApk("com.example.splits", listOf(bundle("split_config.mdpi.apk" to entry("split_config.mdpi.apk"), "base.apk" to entry("base.apk"))), true)))
    }

    @Test
    fun setsThatCantInstallAreRefusedWithTheirMessages() {
        fun refused(expected: String, files: List<File>, aptoide: Boolean = false) =
            assertEquals(expected, assertThrows(InstallException::class.java) { installer.prepareSplitApk("com.example.splits", files, aptoide) }.message)
        // An entry under Android/obb causes the whole set to be refused, even though a valid
        // base.apk is present.
        refused("XAPK содержит OBB-данные. Такая сборка пока не устанавливается безопасно на Android 11",
            listOf(bundle("base.apk" to entry("base.apk"), "Android/obb/com.example.splits/main.2.com.example.splits.obb" to ByteArray(4))))
        // A set whose entries include no base.apk.
        refused("В сборке отсутствует базовый APK", listOf(bundle("split_config.mdpi.apk" to entry("split_config.mdpi.apk"))))
        // A plain APK of another package is refused because its package differs from the expected
        // name.
        refused("Скачан пакет com.example.hello вместо com.example.splits", listOf(hello))
        // Under the "aptoide" rules, two base.apk entries in different folders are refused.
        refused("Aptoide: требуется ровно один базовый APK", listOf(bundle("a/base.apk" to entry("base.apk"), "b/base.apk" to entry("base.apk"))), true)
        // 513 empty entries are refused as too many. The file is renamed to many.xapk first,
        // because the message names the file.
        refused("Слишком много файлов в " + "many.xapk", listOf(bundle(*Array(513) { "f$it" to ByteArray(0) }).let { it.renameTo(File(it.parentFile, "many.xapk")); File(it.parentFile, "many.xapk") }))
    }

    @Test
    fun signersMustMatchTheBaseAndTheInstalledApp() {
        // The base as shipped, with a split signed again by another key.
        val otherSplit = bundle("base.apk" to entry("base.apk"), "split_config.mdpi.apk" to resigned(entry("split_config.mdpi.apk")))
        assertEquals("Подпись split_config.mdpi.apk отличается от базового APK",
            assertThrows(InstallException::class.java) { installer.prepareSplitApk("com.example.splits", listOf(otherSplit), true) }.message)

        // An update signed as the installed app installs; one signed by another key doesn't.
        TvPackageInstaller.install(hello)
        // The download has the same signer as the installed copy, so the single APK yields just
        // base.apk.
        assertEquals(listOf("base.apk"), names(installer.prepareSplitApk("com.example.hello", listOf(hello), true)))
        // Replaces the installed copy with one signed by another key, so the same download no
        // longer matches it.
        TvPackageInstaller.install(File(context.cacheDir, "installed.apk").apply { writeBytes(resigned(hello.readBytes())) })
        assertEquals("Подпись загруженной версии отличается от установленной. Обновление без удаления невозможно",
            assertThrows(InstallException::class.java) { installer.prepareSplitApk("com.example.hello", listOf(hello), true) }.message)
        // With no expected name, the set's own package is the one checked.
        assertEquals("Подпись загруженной версии отличается от установленной. Обновление без удаления невозможно",
            assertThrows(InstallException::class.java) { installer.prepareSplitApk("", listOf(hello), true) }.message)
    }
}
