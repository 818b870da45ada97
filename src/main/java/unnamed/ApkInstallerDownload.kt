package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import net.jpountz.xxhash.XXHashFactory
import okhttp3.OkHttpClient
import unnamed.ApkInstaller.Companion.toHex
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/**
 * ApkInstaller's download side: the download clients, the VideoLAN pin and the checksum rules,
 * which downloadApk uses. Its install side stays in ApkInstaller.kt, outside the build, until
 * installing comes in; the two files then make one class again.
 */
class ApkInstaller(val context: Context) {
    /** VideoLAN's downloads: no redirects, network interceptor kind 2. */
    val videoLanHttpClient: OkHttpClient by lazy {
        // This client and aptoideHttpClient are identical except for the network interceptor
        // kind, 2 here and 1 there.
        OkHttpClient.Builder()
            .followRedirects(false)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addNetworkInterceptor(ClientInterceptor(2))
            .build()
    }

    /** The Store catalog's downloads (installFlag). */
    val secondaryHttpClient: OkHttpClient by lazy {
        // This starts from the shared client's builder instead of a blank one, so only these two
        // timeouts are set here.
        AppContext.httpClient.value.newBuilder()
            .callTimeout(0L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .build()
    }

    /** Aptoide's downloads (verifyFlag): no redirects, network interceptor kind 1. */
    val aptoideHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addNetworkInterceptor(ClientInterceptor(1))
            .build()
    }

    // Only one known armeabi-v7a release of VLC is accepted
    fun verifyVlcApk(apk: File) {
        val abis = Build.SUPPORTED_ABIS.toList()
        if ("armeabi-v7a" !in abis || apk.length() != 47_208_378L)
            return error("VideoLAN: файл повреждён или несовместим с устройством")

        val sha256 = apk.inputStream().use { input ->
            val digest = MessageDigest.getInstance("SHA-256")
            val buf = ByteArray(1 shl 16)
            while (true) {
                val read = input.read(buf).takeIf { it >= 0 } ?: break
                digest.update(buf, 0, read)
            }
            digest.digest()
        }.toHex()
        if (sha256 != "68c4af175db2895b6045209ae01853c28b0fbb230c363bafc358c18de0cc88be")
            return error("VideoLAN: контрольная сумма APK не совпадает")

        val meta = ApkFiles.readMeta(apk)
        val entries = ZipFile(apk).use { zip ->
            // The ABI folders that hold native libraries (lib/<abi>/<name>.so).
            zip.entries().iterator().asSequence()
                .mapNotNull { ApkAbiChecker.libPattern.matchEntire(it.name)?.groupValues?.get(1) }.toSet()
        }
        val packageInfo = context.packageManager.getPackageArchiveInfo(
            apk.absolutePath,
            if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES
            else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        )

        val certDigests =
            if (packageInfo != null) {
                val certSha256 = (if (Build.VERSION.SDK_INT >= 28) packageInfo.signingInfo?.apkContentsSigners
                else @Suppress("DEPRECATION") packageInfo.signatures)
                    ?: emptyArray()
                certSha256
                    .map { sig ->
                        MessageDigest.getInstance("SHA-256")
                            .digest(sig.toByteArray())
                            .toHex()
                    }.toSet()
            } else {
                error("Подпись APK недоступна")
                null
            }

        if (meta.packageName != "org.videolan.vlc" ||
            meta.versionCode != 13070005L ||
            meta.minSdkVersion != 17 ||
            entries != setOf("armeabi-v7a") ||
            certDigests!! != setOf("c8768d2cea0c4b622e419b4b4715981946821e4ebc035fb41776cad395a7f68e")) {
            return error("VideoLAN: APK не соответствует проверенному выпуску")
        }

        if (meta.splitName != null || meta.isSplitRequired)
            return error("VideoLAN: ожидался цельный APK")

        ApkAbiChecker.checkAbiCompatibility(listOf(apk), abis)
    }


    companion object {
        fun verifyChecksum(apkFile: File, expectedHashHex: String): Boolean {
            val cleaned = expectedHashHex.trim()
            if (cleaned.isEmpty()) return true
            val expected = decodeHexOrBase64(cleaned) ?: return true
            val computed = when (expected.size) {
                8 -> computeXxHash64(apkFile)
                16 -> computeDigest(apkFile, "MD5")
                32 -> computeDigest(apkFile, "SHA-256")
                else -> return true
            } ?: return false
            return computed.contentEquals(expected)
        }

        fun computeDigest(file: File, algorithm: String): ByteArray? {
            return try {
                val md = MessageDigest.getInstance(algorithm)
                file.inputStream().use { input ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val read = input.read(buf)
                        if (read == -1) break
                        md.update(buf, 0, read)
                    }
                }
                md.digest()
            } catch (_: Exception) {
                null
            }
        }

        fun computeXxHash64(file: File): ByteArray? {
            return try {
                val factory = XXHashFactory.fastestInstance()
                val hash64 = factory.newStreamingHash64(0)
                file.inputStream().use { input ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val read = input.read(buf)
                        if (read == -1) break
                        hash64.update(buf, 0, read)
                    }
                }
                val value = hash64.value
                byteArrayOf(
                    (value shr 56).toByte(), (value shr 48).toByte(),
                    (value shr 40).toByte(), (value shr 32).toByte(),
                    (value shr 24).toByte(), (value shr 16).toByte(),
                    (value shr 8).toByte(), value.toByte()
                )
            } catch (_: Exception) {
                null
            }
        }

        fun decodeHexOrBase64(value: String): ByteArray? = try {
            if (value.matches(Regex("^[0-9A-Fa-f]+$"))) {
                value.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            } else {
                Base64.decode(value, Base64.DEFAULT)
            }
        } catch (_: Exception) {
            null
        }

        fun ByteArray.toHex(): String =
            joinToString("") { "%02x".format(it) }

        /**
         * The Store catalog's checks of a downloaded APK (ApkStore.verifyApk, its SDK and ABIs) are
         * part of installing, in ApkInstaller.kt, outside the build: until they come in, a file
         * that needs them is refused.
         */
        fun installApk(downloadedApkFile: File, appEntry: AppEntry): Unit =
            throw UnsupportedOperationException("Store: проверка APK каталога ещё не в сборке: ${appEntry.url}")
    }
}

/**
 * Aptoide's checks of a downloaded file: the size it declares, its MD5 and, for an APK of a split
 * set, its SHA-1 ([AppEntry.hashSha1]).
 */
fun verifyAptoideApk(file: File, appEntry: AppEntry) {
    if (file.length() != appEntry.size) error("Aptoide: размер APK не совпадает с заявленным")
    if (!ApkInstaller.verifyChecksum(file, appEntry.sha256)) throw ChecksumMismatchException(file, appEntry.sha256)
    val sha1 = appEntry.hashSha1 ?: return
    if (!sha1.equals(ApkInstaller.computeDigest(file, "SHA-1")?.toHex(), ignoreCase = true))
        throw ChecksumMismatchException(file, sha1)
}
