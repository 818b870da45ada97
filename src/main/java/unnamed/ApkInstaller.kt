/*
 * Verifies downloaded APK files and installs them, either through a platform session or through an
 * ACTION_VIEW intent. ApkInstaller holds the platform PackageInstaller, an intent for the status
 * receiver, and three lazily built HTTP clients, one per download source. Its entry points either
 * launch a coroutine task (installAsync, launchInstall, install) or run a session or intent
 * install directly. installPackageSet picks a verification path from the bundle's source and
 * entries, and every check rejects by throwing. The companion supplies streaming digests,
 * hex-or-Base64 decoding, archive detection and zipping, which verifyChecksum and verifyAptoideApk
 * use to check single files.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.greenline.store.R
import dev.prinevan.openstore.internal.installer.PackageInstallerStatusReceiver
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.jpountz.xxhash.XXHashFactory
import okhttp3.OkHttpClient
import unnamed.ApkInstaller.Companion.toHex

/**
 * Every cache path, provider URI, toast and package lookup below comes from this context.
 */
class ApkInstaller(val context: Context) {
    @JvmField
    val packageInstaller: PackageInstaller =
        context.packageManager.packageInstaller
    /**
     * An explicit component intent for PackageInstallerStatusReceiver, created eagerly with the
     * installer and exposed to code that is handed this instance.
     */
    val installResultIntent =
        Intent(context, PackageInstallerStatusReceiver::class.java)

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
        // Built from a blank builder, so it shares no pool or settings with AppContext.httpClient;
        // with redirects off, a 3xx response is returned to the caller as is.
        OkHttpClient.Builder()
            .followRedirects(false)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addNetworkInterceptor(ClientInterceptor(1))
            .build()
    }

    /**
     * Launches AsyncInstallTask and returns at once; the callbacks are passed in the order
     * AsyncInstallTask takes, which puts onAbiMismatch before useSession, unlike this signature.
     */
    fun installAsync(
        initialFiles: List<File>,
        packageName: String,
        onInstallSuccess: (Boolean) -> Unit,
        onInstallFailure: (Exception) -> Unit,
        onIntentInstallSuccess: (InstallResult) -> Unit,
        useSession: () -> Boolean,
        onAbiMismatch: (Exception) -> Unit
    ): InstallJob {
        // A new CoroutineScope has no parent, so cancelling the caller's scope does not stop this
        // task; cancellation has to go through the returned job.
        val job = CoroutineScope(Dispatchers.IO).launch {
            AsyncInstallTask(
                initialFiles,
                packageName,
                this@ApkInstaller,
                onInstallSuccess,
                onInstallFailure,
                onAbiMismatch,
                useSession,
                onIntentInstallSuccess
            )
        }
        return InstallJob(job, 0)
    }

    /**
     * Runs InstallSessionCoroutine on the IO dispatcher; exceptions other than cancellation are
     * logged and passed to onInstallFailure, and success is reported by the coroutine through
     * onInstallSuccess.
     */
    suspend fun installViaSession(
        packageName: String,
        bundle: StoreBundle,
        onInstallSuccess: (Boolean) -> Unit,
        onInstallFailure: (Exception) -> Unit,
        interactive: () -> Boolean,
        fallback: (() -> Unit)?
    ) {
        try {
            // Read before withContext, because inside withContext the context's Job is a child of
            // the caller's Job, not the caller's own.
            val job = coroutineContext[Job]
            withContext(Dispatchers.IO) {
                InstallSessionCoroutine(
                    this@ApkInstaller,
                    packageName,
                    bundle,
                    fallback,
                    job,
                    onInstallSuccess,
                    interactive
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation propagates and is never reported as an install failure
            // by the generic catch below.
            throw e
        } catch (e: Exception) {
            // If the failure came with cancellation of this coroutine, ensureActive throws
            // CancellationException here, so a cancelled install skips onInstallFailure.
            coroutineContext.ensureActive()
            Log.e("ApkInstaller", "Error during session install", e)
            onInstallFailure(e)
        }
    }

    /**
     * Expands archives into their .apk entries, builds one URI (the APK itself, or a zipped .apks
     * of all of them) and starts an ACTION_VIEW activity. onInstallSuccess fires once the activity
     * starts, before the user confirms, so the InstallResult marks a launch. Every exception,
     * including SplitLimitException and SecurityException, goes to onInstallFailure.
     */
    fun installViaIntent(
        packageName: String,
        apkFiles: List<File>,
        appName: String,
        onInstallFailure: (Exception) -> Unit,
        onInstallSuccess: (InstallResult) -> Unit,
        useSystemInstaller: Boolean,
    ) {
        try {
            val resolvedFiles = ArrayList<File>()

            for (file in apkFiles) {
                // Archives are recognised by extension only; every non-directory .apk entry is
                // extracted, at any depth inside the archive.
                if (isArchiveFile(file)) {
                    ZipInputStream(file.inputStream()).use { zipIn ->
                        var entry = zipIn.nextEntry
                        while (entry != null) {
                            if (!entry.isDirectory && entry.name.endsWith(".apk", ignoreCase = true)) {
                                // For example, app.xapk with entry base.apk gives
                                // extracted_app.xapk_base.apk in the archive's folder; an entry
                                // name containing ".." could point outside that folder, which the
                                // next check rejects.
                                val extracted = File(file.parentFile, "extracted_" + file.name + "_" + entry.name)
                                if (!isInsideDirectory(file.parentFile, extracted)) {
                                    throw SecurityException("Zip entry is outside of the target directory: " + entry.name)
                                }
                                // copyTo reads only the current entry, because ZipInputStream
                                // reports end of stream at the entry boundary.
                                extracted.outputStream().use { zipIn.copyTo(it) }
                                resolvedFiles.add(extracted)
                            }
                            entry = zipIn.nextEntry
                        }
                    }
                } else {
                    resolvedFiles.add(file)
                }
            }

            // The system installer path takes exactly one APK; zero or several resolved files
            // throw before any toast or intent.
            if (useSystemInstaller && resolvedFiles.size != 1) {
                throw SplitLimitException()
            }

            // A single file is shared through the "<own package>.provider" authority; several are
            // zipped into <packageName>.apks in the external cache dir, or in the internal one
            // when external storage is unavailable.
            val apkUri = if (resolvedFiles.size == 1) {
                FileProvider.getUriForFile(context, "${context.packageName}.provider", resolvedFiles[0])
            } else {
                // Toast.makeText needs a thread with a Looper, so this method has to be called
                // from such a thread, for example the main thread.
                Toast.makeText(context, R.string.intent_installer_split_apk_build, Toast.LENGTH_SHORT).show()
                val bundleFile = File(context.externalCacheDir ?: context.cacheDir, "$packageName.apks")
                zipFiles(resolvedFiles, bundleFile)
                FileProvider.getUriForFile(context, "${context.packageName}.provider", bundleFile)
            }

            Toast.makeText(
                context,
                if (useSystemInstaller) R.string.system_installer_fallback else R.string.intent_installer_warning,
                Toast.LENGTH_LONG
            ).show()

            // READ_URI_PERMISSION lets the receiving activity open the content URI; NEW_TASK is
            // required because the context need not be an Activity.
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            if (useSystemInstaller) {
                // getApplicationInfo throws NameNotFoundException when the package is absent, so
                // runCatching gives null and the intent stays open to any handler.
                val systemInstaller = runCatching {
                    context.packageManager.getApplicationInfo("com.android.packageinstaller", 0)
                    "com.android.packageinstaller"
                }.getOrNull()
                if (systemInstaller != null) {
                    installIntent.setPackage(systemInstaller)
                }
            }

            // versionCode is read only for a single file; for a bundle, or when reading its
            // metadata fails, it stays null, and appName fills versionName.
            val resolvedApk = resolvedFiles.singleOrNull()
            val versionCode = resolvedApk?.let { runCatching { ApkFiles.readMeta(it).versionCode }.getOrNull() }

            val result = InstallResult(
                packageName = packageName,
                versionName = appName,
                versionCode = versionCode,
                installedAt = System.currentTimeMillis()
            )

            // startActivity runs before the callback, so a failure to start goes to the catch and
            // onInstallFailure, never to onInstallSuccess.
            context.startActivity(installIntent)
            onInstallSuccess(result)

        } catch (e: Exception) {
            Log.e("ApkInstaller", "Error during intent install", e)
            onInstallFailure(e)
        }
    }

    /**
     * Starts ApkInstallCoroutine in the caller's scope on Dispatchers.Main.immediate, so on the
     * main thread it begins without a dispatch; its lifetime follows coroutineScope.
     */
    @JvmOverloads
    fun launchInstall(
        appName: String,
        files: StoreBundle,
        onSuccess: (Boolean) -> Unit,
        onFailure: (Exception) -> Unit,
        onResult: (InstallResult) -> Unit = {},
        coroutineScope: CoroutineScope,
        isFromSession: Boolean = false,
        selectAppLabelWithAttachmentLogic: () -> Boolean = { true }
    ) {

        coroutineScope.launch(Dispatchers.Main.immediate) {
            ApkInstallCoroutine(
                isFromSession,
                this@ApkInstaller,
                onFailure,
                files,
                appName,
                onSuccess,
                selectAppLabelWithAttachmentLogic,
                onResult
            )
        }
    }

    /**
     * The store's own update (SelfUpdater): a background session, no confirmation and no fallback;
     * [result] gets the outcome.
     */
    fun install(packageName: String, files: List<File>, result: CompletableDeferred<Boolean>) =
        launchInstall(
            packageName, StoreBundle(files, null, emptyList(), packageName), { result.complete(it) }, { result.complete(false) },
            coroutineScope = CoroutineScope(Dispatchers.Main), isFromSession = true, selectAppLabelWithAttachmentLogic = { false }
        )

    /**
     * Rejection is signalled by throwing, through error() or InstallSources.failVerification; a
     * normal return means the chosen path's checks passed.
     */
    fun installPackageSet(bundle: StoreBundle, appName: String) {
        val deviceAbis = Build.SUPPORTED_ABIS.toList()
        val deviceDpi = context.resources.displayMetrics.densityDpi
        val deviceSdk = Build.VERSION.SDK_INT
        val files = bundle.files
        val selectedVersionId = bundle.source
        val entries = bundle.entries

        if (InstallSources.isSplitSet(selectedVersionId, entries)) {
            // Files and entries are paired by index below, and zip would silently drop any extras,
            // so the counts must match.
            if (files.size != entries.size)
                InstallSources.failVerification()

            // appName is compared with a package name here, so callers of this path pass the
            // package name as appName.
            if (appName != entries.first().storeInfo?.packageName)
                InstallSources.failVerification()

            // Each file gets verifyAptoideApk's size and hash checks against the entry at the same
            // index.
            val pairs = bundle.zip(entries)
            for ((file, entry) in pairs) {
                verifyAptoideApk(file, entry)
            }

            // Every APK of the set is checked against the first entry's package details
            val mainEntry = entries.first().storeInfo
                ?: InstallSources.failVerification()

            // Here assetsHashCodes acts as the set of allowed split names: every usesSplits name
            // and any configForSplit must appear in it.
            val mainSha1 = mainEntry.assetsHashCodes
            val metas = files.map { ApkFiles.readMeta(it) }

            // The union of split types declared across the set; each APK's requiredSplitTypes must
            // be covered, so an APK that requires "abi" needs some file in the set that declares
            // "abi".
            val apkSignatures = metas.flatMap { it.splitTypes }.toSet()
            val pairs2 = metas.zip(entries)

            for ((meta, request) in pairs2) {
                // Every APK must carry the main entry's package and version code, and being a
                // split must match the entry's hashSha1: a file with splitName config.en needs an
                // entry with hashSha1, and the base file needs one without.
                if (meta.packageName != mainEntry.packageName ||
                    meta.versionCode != mainEntry.versionCode ||
                    // An entry with a split hash holds a split; the app's main file holds none
                    (meta.splitName != null) != (request.hashSha1 != null) ||
                    !apkSignatures.containsAll(meta.requiredSplitTypes) ||
                    !mainSha1.containsAll(meta.usesSplits)
                ) {
                    InstallSources.failVerification()
                }

                val configForSplit = meta.configForSplit
                if (configForSplit != null && configForSplit !in mainSha1) {
                    InstallSources.failVerification()
                }
            }

            // The non-null assertion holds because mainEntry above already failed when storeInfo
            // was null. Each APK's set of certificate SHA-1 digests must equal exactly this one
            // value, so a second signer or an unreadable signature fails.
            val expectedSha1 = entries.first().storeInfo!!.signature.lowercase(Locale.ROOT)

            if (!files.all { apk ->
                    val rawCerts = ApkSignatures.certificateDigests(apk, Build.VERSION.SDK_INT, "SHA-1")
                    val normalizedCerts = rawCerts.map { it.lowercase(Locale.ROOT) }.toSet()
                    normalizedCerts == setOf(expectedSha1)
                }) {
                error("Aptoide: подпись APK не совпадает или недоступна")
                return
            }

            // ABI split names in underscore form. A split whose suffix is outside this set, such
            // as config.xxhdpi, passes on any device; one inside it must match a device ABI with
            // '-' turned into '_', so arm64-v8a matches config.arm64_v8a.
            val lenientArchitectures = setOf(
                "armeabi", "armeabi_v7a", "arm64_v8a",
                "x86", "x86_64", "mips", "mips64", "riscv64"
            )

            val normalizedDeviceAbis = deviceAbis.map { it.replace('-', '_') }

            if (!files.all { file ->
                    val meta = ApkFiles.readMeta(file)
                    val dpi = meta.splitName?.removePrefix("config.")

                    val sdkMatches = meta.minSdkVersion <= deviceSdk
                    val dpiMatches = dpi == null ||
                            !lenientArchitectures.contains(dpi) ||
                            dpi in normalizedDeviceAbis

                    // Each accepted file is also ABI-checked on its own, and the whole bundle is
                    // checked once more after the loop.
                    if (sdkMatches && dpiMatches) {
                        ApkAbiChecker.checkAbiCompatibility(listOf(file), deviceAbis)
                        true
                    } else {
                        error("Aptoide: набор APK несовместим с устройством")
                        false
                    }
                }) {
                return
            }

            ApkAbiChecker.checkAbiCompatibility(bundle, deviceAbis)
        }

        // A remote catalog entry needs exactly one file and one entry; the return keeps the later
        // paths from running.
        if (StoreUtils2.isValidRemoteEntry(selectedVersionId, entries)) {
            if (files.size == 1) {
                val apk = bundle.single()
                val entry = entries.single()
                ApkStore.verifyApk(apk, entry, appName)
            } else {
                error("Store: ожидался один APK")
            }
            return
        }

        if (!SourceMatcher.isCompatibleAbi(selectedVersionId, entries)) return

        if (appName == "org.videolan.vlc" && files.size == 1) {
            val apk = bundle.single()
            verifyVlcApk(apk)
            return
        }

        error("VideoLAN: неизвестный установочный файл")
    }

    // Only one known armeabi-v7a release of VLC is accepted
    fun verifyVlcApk(apk: File) {
        // Unless the device lists armeabi-v7a and the file has exactly this length, the file is
        // rejected before any bytes are read, so the full hash pass runs only on a plausible
        // candidate.
        val abis = Build.SUPPORTED_ABIS.toList()
        if ("armeabi-v7a" !in abis || apk.length() != 47_208_378L)
            return error("VideoLAN: файл повреждён или несовместим с устройством")

        // Streams the file in 64 KiB chunks (1 shl 16 = 65536) through SHA-256; toHex gives
        // lowercase, so the pinned constant must be lowercase too.
        val sha256 = apk.inputStream().use { input ->
            val digest = MessageDigest.getInstance("SHA-256")
            val buf = ByteArray(1 shl 16)
            while (true) {
                // read returns -1 at end of stream, takeIf turns that into null and break ends the
                // loop, while a read of 0 keeps looping.
                val read = input.read(buf).takeIf { it >= 0 } ?: break
                digest.update(buf, 0, read)
            }
            digest.digest()
        }.toHex()
        if (sha256 != "68c4af175db2895b6045209ae01853c28b0fbb230c363bafc358c18de0cc88be")
            return error("VideoLAN: контрольная сумма APK не совпадает")

        val meta = ApkFiles.readMeta(apk)
        // Collects the ABI folder names from capture group 1 of libPattern; the identity check
        // below requires exactly {"armeabi-v7a"}.
        val entries = ZipFile(apk).use { zip ->
            // The ABI folders that hold native libraries (lib/<abi>/<name>.so).
            zip.entries().iterator().asSequence()
                .mapNotNull { ApkAbiChecker.libPattern.matchEntire(it.name)?.groupValues?.get(1) }.toSet()
        }
        // From API 28 (P) the signing-certificate flag is used, before that the deprecated
        // signatures flag; getPackageArchiveInfo returns null for an archive it cannot parse.
        val packageInfo = context.packageManager.getPackageArchiveInfo(
            apk.absolutePath,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
            else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        )

        val certDigests =
            if (packageInfo != null) {
                val certSha256 = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.signingInfo?.apkContentsSigners
                else @Suppress("DEPRECATION") packageInfo.signatures)
                    ?: emptyArray()
                // Each signer certificate's encoded bytes are hashed with SHA-256, and the
                // resulting set must equal one pinned digest.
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

        // Package, version code, minSdk, native ABI folders and signer must all match the pinned
        // release together; any single difference rejects the file.
        if (meta.packageName != "org.videolan.vlc" ||
            meta.versionCode != 13070005L ||
            meta.minSdkVersion != 17 ||
            entries != setOf("armeabi-v7a") ||
            certDigests!! != setOf("c8768d2cea0c4b622e419b4b4715981946821e4ebc035fb41776cad395a7f68e")) {
            return error("VideoLAN: APK не соответствует проверенному выпуску")
        }

        // Even a file that matches every pinned value is rejected if it is a split or declares
        // that it needs splits.
        if (meta.splitName != null || meta.isSplitRequired)
            return error("VideoLAN: ожидался цельный APK")

        ApkAbiChecker.checkAbiCompatibility(listOf(apk), abis)
    }

    /**
     * Canonicalises both paths, which resolves ".." and symlinks, and adds a trailing separator to
     * the base, so /cache/app does not accept /cache/app2/x.
     */
    private fun isInsideDirectory(dir: File?, target: File): Boolean {
        val basePath = (dir ?: File("")).canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalFile.path.startsWith(prefix)
    }

    /**
     * Listed names are resolved against the same cache dir used for the .apks bundle, and missing
     * files are skipped. Then every extracted_ file in the external cache dir is deleted, listed
     * or not; extracted files are written beside their archive, so the sweep reaches those whose
     * archive was in that dir.
     */
    fun deleteTempFiles(temporaryFiles: ArrayList<String>) {
        temporaryFiles.forEach {
            File(context.externalCacheDir ?: context.cacheDir, it)
                .takeIf { file -> file.exists() }
                ?.delete()
        }
        context.externalCacheDir?.listFiles()?.forEach { file ->
            if (file.name.startsWith("extracted_")) {
                file.delete()
            }
        }
    }

    companion object {
        /**
         * The algorithm is chosen by decoded length: 8 bytes selects xxHash64, 16 MD5, 32 SHA-256,
         * so 64 hex characters mean SHA-256. A blank, undecodable or other-length value returns
         * true without hashing; a read failure returns false.
         */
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

        /**
         * Returns null on any exception, including an unknown algorithm name or an unreadable
         * file, which callers treat as a mismatch.
         */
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
                // Seed 0; the 64-bit value is emitted big-endian so it compares byte for byte with
                // its hex form, most significant byte first.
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
            // Strings made only of hex digits are read as hex pairs, for example "ab" gives the
            // byte 171 stored as -85; an odd length leaves a one-digit last chunk. Anything else
            // goes to Base64, and invalid input throws and gives null.
            if (value.matches(Regex("^[0-9A-Fa-f]+$"))) {
                value.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            } else {
                Base64.decode(value, Base64.DEFAULT)
            }
        } catch (_: Exception) {
            null
        }

        /**
         * Each byte becomes two lowercase digits; Formatter treats a negative Byte as unsigned, so
         * -1 gives "ff".
         */
        fun ByteArray.toHex(): String =
            joinToString("") { "%02x".format(it) }

        /**
         * The name is lowercased first, so ".XAPK" counts as an archive as well.
         */
        fun isArchiveFile(file: File): Boolean {
            val name = file.name.lowercase()
            return name.endsWith(".zip") || name.endsWith(".xapk") ||
                    name.endsWith(".apks") || name.endsWith(".apkm")
        }

        /**
         * Entries carry only the file name, so the archive is flat; FileOutputStream truncates any
         * existing zipFile.
         */
        fun zipFiles(files: ArrayList<File>, zipFile: File) {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zos ->
                files.forEach { file ->
                    file.inputStream().use { fis ->
                        val entry = ZipEntry(file.name)
                        zos.putNextEntry(entry)
                        fis.copyTo(zos, 8192)
                        zos.closeEntry()
                    }
                }
            }
        }

        /**
         * Throws if ApkStore.verifyApk rejects the file, if its minSdk exceeds the device SDK, or
         * if ApkAbiChecker rejects its ABIs.
         */
        fun installApk(downloadedApkFile: File, appEntry: AppEntry) {
            ApkStore.verifyApk(downloadedApkFile, appEntry, appEntry.packageName ?: "")
            val apk = ApkFiles.readMeta(downloadedApkFile)
            if (apk.minSdkVersion <= Build.VERSION.SDK_INT) {
                val abis = Build.SUPPORTED_ABIS.toList()
                ApkAbiChecker.checkAbiCompatibility(listOf(downloadedApkFile), abis)
            } else {
                error("Store: APK требует более новую версию Android")
            }
        }
    }
}

/**
 * Aptoide's checks of a downloaded file: the size it declares, its MD5 and, for an APK of a split
 * set, its SHA-1 ([AppEntry.hashSha1]).
 */
fun verifyAptoideApk(file: File, appEntry: AppEntry) {
    // The size check comes first and is the cheapest; it throws IllegalStateException, while a
    // hash mismatch throws ChecksumMismatchException.
    if (file.length() != appEntry.size) error("Aptoide: размер APK не совпадает с заявленным")
    // verifyChecksum accepts a blank or unrecognised hash, so such a file passes this step on size
    // alone.
    if (!ApkInstaller.verifyChecksum(file, appEntry.sha256)) throw ChecksumMismatchException(file, appEntry.sha256)
    val sha1 = appEntry.hashSha1 ?: return
    // If computeDigest fails, toHex is skipped and equals compares against null, which is false,
    // so the file is rejected.
    if (!sha1.equals(ApkInstaller.computeDigest(file, "SHA-1")?.toHex(), ignoreCase = true))
        throw ChecksumMismatchException(file, sha1)
}
