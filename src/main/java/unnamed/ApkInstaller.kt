package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.greenline.store.R
import dev.prinevan.openstore.internal.installer.PackageInstallerStatusReceiver
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ApkInstaller's install side: sessions, the system installer's intent, package sets and the Store
 * catalog's checks (installApk). Its download side (the download clients, verifyVlcApk and the
 * checksum rules) is in ApkInstallerDownload.kt, in the build; this file joins it when installing
 * comes into the build.
 */
class ApkInstaller(val context: Context) {
    val packageInstaller: PackageInstaller =
        context.packageManager.packageInstaller
    val installResultIntent =
        Intent(context, PackageInstallerStatusReceiver::class.java)

    fun installAsync(
        initialFiles: List<File>,
        zipLabel: String,
        onInstallSuccess: (InstallResult) -> Unit,
        onInstallFailure: (Exception) -> Unit,
        onIntentInstallSuccess: (InstallResult) -> Unit,
        appStore: Releasable,
        onAbiMismatch: (Exception) -> Unit
    ): InstallJob {
        val job = CoroutineScope(Dispatchers.IO).launch(
            block = AsyncInstallTask(
                initialFiles,
                zipLabel,
                this@ApkInstaller,
                onInstallSuccess,
                onInstallFailure,
                onAbiMismatch,
                appStore,
                onIntentInstallSuccess
            )
        )
        return InstallJob(job, 0)
    }

    suspend fun installViaSession(
        zipLabel: String,
        appStore: StoreBundle,
        onInstallSuccess: (InstallResult) -> Unit,
        onInstallFailure: (Exception) -> Unit,
        isSplitApk: Boolean,
        sub: Releasable,
        mte: Releasable
    ) {
        try {
            val jobA = coroutineContext[Job]
            withContext(
                Dispatchers.IO,
                InstallSessionCoroutine(
                    this@ApkInstaller,
                    zipLabel,
                    appStore,
                    mte,
                    jobA,
                    onInstallSuccess,
                    isSplitApk,
                    sub
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            coroutineContext.ensureActive()
            Log.e("ApkInstaller", "Error during session install", e)
            onInstallFailure(e)
        }
    }

    fun installViaIntent(
        zipLabel: String,
        apkFiles: List<File>,
        appName: String,
        onInstallFailure: (Exception) -> Unit,
        onInstallSuccess: (InstallResult) -> Unit,
        useSystemInstaller: Boolean,
    ) {
        try {
            val resolvedFiles = ArrayList<File>()

            for (file in apkFiles) {
                if (isArchiveFile(file)) {
                    ZipInputStream(file.inputStream()).use { zipIn ->
                        var entry = zipIn.nextEntry
                        while (entry != null) {
                            if (!entry.isDirectory && entry.name.endsWith(".apk", ignoreCase = true)) {
                                val extracted = File(file.parentFile, "extracted_" + file.name + "_" + entry.name)
                                if (!isInsideDirectory(file.parentFile, extracted)) {
                                    throw SecurityException("Zip entry is outside of the target directory: " + entry.name)
                                }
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

            if (useSystemInstaller && resolvedFiles.size != 1) {
                throw SplitLimitException()
            }

            val apkUri = if (resolvedFiles.size == 1) {
                FileProvider.getUriForFile(context, "${context.packageName}.provider", resolvedFiles[0])
            } else {
                Toast.makeText(context, R.string.intent_installer_split_apk_build, Toast.LENGTH_SHORT).show()
                val bundleFile = File(context.externalCacheDir ?: context.cacheDir, "$zipLabel.apks")
                zipFiles(resolvedFiles, bundleFile)
                FileProvider.getUriForFile(context, "${context.packageName}.provider", bundleFile)
            }

            Toast.makeText(
                context,
                if (useSystemInstaller) R.string.system_installer_fallback else R.string.intent_installer_warning,
                Toast.LENGTH_LONG
            ).show()

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            if (useSystemInstaller) {
                val systemInstaller = runCatching {
                    context.packageManager.getApplicationInfo("com.android.packageinstaller", 0)
                    "com.android.packageinstaller"
                }.getOrNull()
                if (systemInstaller != null) {
                    installIntent.setPackage(systemInstaller)
                }
            }

            val resolvedApk = resolvedFiles.singleOrNull()
            val versionCode = resolvedApk?.let { runCatching { ApkFiles.readMeta(it).versionCode }.getOrNull() }

            val result = InstallResult(
                packageName = zipLabel,
                versionName = appName,
                versionCode = versionCode,
                installedAt = System.currentTimeMillis()
            )

            context.startActivity(installIntent)
            onInstallSuccess(result)

        } catch (e: Exception) {
            Log.e("ApkInstaller", "Error during intent install", e)
            onInstallFailure(e)
        }
    }

    fun launchInstall(
        appName: String,
        files: StoreBundle,
        onSuccess: (InstallResult?) -> Unit,
        onFailure: (Exception?) -> Unit,
        onResult: (InstallResult?) -> Unit = FlowFilter(6),
        coroutineScope: CoroutineScope,
        isFromSession: Boolean = false,
        selectAppLabelWithAttachmentLogic: Releasable = ServiceFactory(8)
    ) {

        coroutineScope.launch(
            Dispatchers.Main.immediate,
            block = ApkInstallCoroutine(
                isFromSession,
                this@ApkInstaller,
                onFailure,
                files,
                appName,
                onSuccess,
                selectAppLabelWithAttachmentLogic,
                onResult
            )
        )
    }

    fun installPackageSet(appStore: StoreBundle, appName: String) {
        val deviceAbis = Build.SUPPORTED_ABIS.toList()
        val deviceDpi = context.resources.displayMetrics.densityDpi
        val deviceSdk = Build.VERSION.SDK_INT
        val files = appStore.files
        val selectedVersionId = appStore.source
        val entries = appStore.entries

        if (InstallSources.isSplitSet(selectedVersionId, entries)) {
            if (files.size != entries.size)
                InstallSources.failVerification()

            if (appName != entries.first().details?.packageName)
                InstallSources.failVerification()

            val pairs = appStore.zip(entries)
            for ((file, entry) in pairs) {
                EntryVerifier.verify(file, entry)
            }

            // Every APK of the set is checked against the first entry's package details
            val mainEntry = entries.first().details
                ?: InstallSources.failVerification()

            val mainSha1 = mainEntry.splitNames
            val metas = files.map { ApkFiles.readMeta(it) }

            val apkSignatures = metas.flatMap { it.splitTypes }.toSet()
            val pairs2 = metas.zip(entries)

            for ((meta, request) in pairs2) {
                if (meta.packageName != mainEntry.packageName ||
                    meta.versionCode != mainEntry.versionCode ||
                    meta.splitName != request.splitName ||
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

            val expectedSha1 = entries.first().details!!.signature.lowercase(Locale.ROOT)

            if (!files.all { apk ->
                    val rawCerts = ApkSignatures.certificateDigests(apk, Build.VERSION.SDK_INT, "SHA-1")
                    val normalizedCerts = rawCerts.map { it.lowercase(Locale.ROOT) }.toSet()
                    normalizedCerts == setOf(expectedSha1)
                }) {
                ErrorReporter.showError("Aptoide: подпись APK не совпадает или недоступна")
                return
            }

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

                    if (sdkMatches && dpiMatches) {
                        ApkAbiChecker.checkAbiCompatibility(ApkFiles.nativeAbis(file), deviceAbis)
                        true
                    } else {
                        ErrorReporter.showError("Aptoide: набор APK несовместим с устройством")
                        false
                    }
                }) {
                return
            }

            ApkAbiChecker.checkAbiCompatibility(appStore, deviceAbis)
        }

        if (StoreUtils2.isValidRemoteEntry(selectedVersionId, entries)) {
            if (files.size == 1) {
                val apk = appStore.single()
                val entry = entries.single()
                ApkStore.verifyApk(apk, entry, appName, FlowFilter(8))
            } else {
                ErrorReporter.showError("Store: ожидался один APK")
            }
            return
        }

        if (!SourceMatcher.isCompatibleAbi(selectedVersionId, entries)) return

        if (appName == "org.videolan.vlc" && files.size == 1) {
            val apk = appStore.single()
            verifyVlcApk(apk)
            return
        }

        ErrorReporter.showError("VideoLAN: неизвестный установочный файл")
    }

    private fun isInsideDirectory(dir: File?, target: File): Boolean {
        val basePath = (dir ?: File("")).canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalFile.path.startsWith(prefix)
    }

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
        fun isArchiveFile(file: File): Boolean {
            val name = file.name.lowercase()
            return name.endsWith(".zip") || name.endsWith(".xapk") ||
                    name.endsWith(".apks") || name.endsWith(".apkm")
        }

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

        fun installApk(downloadedApkFile: File, appEntry: AppEntry) {
            ApkStore.verifyApk(downloadedApkFile, appEntry, appEntry.packageName ?: "", FlowFilter(7))
            val apk = ApkFiles.readMeta(downloadedApkFile)
            if (apk.minSdkVersion <= Build.VERSION.SDK_INT) {
                val abis = Build.SUPPORTED_ABIS.toList()
                ApkAbiChecker.checkAbiCompatibility(ApkFiles.nativeAbis(downloadedApkFile), abis)
            } else {
                ErrorReporter.showError("Store: APK требует более новую версию Android")
            }
        }
    }
}
