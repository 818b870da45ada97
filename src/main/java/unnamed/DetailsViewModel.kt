package unnamed

import android.content.ClipData
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.prinevan.openstore.internal.installer.PackageInstallerStatusReceiver
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApkInstaller.Companion.toHex

/**
 * The details screen's state holder for one package from [source] (null: the first source that
 * has it). [DetailsLoadCoroutine] fills [state]; the screen reads [uiState].
 */
class DetailsViewModel(@JvmField val source: String?) : ViewModel() {
    @JvmField
    val state = MutableStateFlow(DetailsState(false, null, null, null, null, null, false, null, null, null, -1))

    @JvmField
    val uiState: StateFlow<DetailsState> = state

    fun updateInstallCandidates(context: Context, candidates: List<AppResult>) {
        state.update { it.copy(sourceCandidates = candidates) }
    }

    /** The builds of [item]'s package that the enabled sources offer, each source's own. */
    suspend fun loadDetails(context: Context, item: AppInfo) {
        val resolver = AppContext.featuredStoreResolver()
        val candidates = coroutineScope {
            StoreSources.getEnabledSources(context).map { source ->
                async { runCatching { resolver.lookupFromSource(item.packageName, source.id) }.getOrNull() }
            }.awaitAll()
        }.filterNotNull().map {
            val entry = it.entry
            AppResult(entry.sourceId, entry.sourceName ?: "", entry.packageName, entry.name, entry.versionName ?: "",
                entry.iconUrl, entry.id, entry.versionCode)
        }
        updateInstallCandidates(context, candidates)
    }

    /**
     * The download files of [app]: [sources] when the catalog path already has them, else from the
     * source the details came from; a failure becomes the state's [DownloadError].
     */
    suspend fun fetchLinks(app: AppInfo, sources: List<AppEntry>?) {
        state.update { it.copy(isResolvingDownload = true, downloadError = null) }
        try {
            val files = sources ?: AppContext.featuredStoreResolver()
                .fetchFromSource(app.id, false, null, false, null, state.value.resolvedSourceId ?: source)
            state.update { it.copy(appFiles = files, isResolvingDownload = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A source's LookupException keeps its reason; Google Play's files that don't fit give their own (its cause).
            val error = (e.cause as? DownloadException)?.error
                ?: if (e is LookupException) DownloadError.valueOf(e.reason.name) else if (e is IOException) DownloadError.NETWORK else DownloadError.UNAVAILABLE
            state.update { it.copy(isResolvingDownload = false, downloadError = error) }
        }
    }

    /** The package removed before installing over it (DownloadActionTask's case 1). */
    @JvmField
    var pendingPackageName: String? = null

    /** A download is running: installing a refused download then does nothing. */
    @JvmField
    var downloadStarted = false

    /** The install handed to the installer, for the installed state's refresh (DownloadActionTask's default case). */
    @JvmField
    var installTask: PendingInstall? = null

    private var downloadJob: Job? = null
    private val installer by lazy { ApkInstaller(AppContext.context()) }

    /** The main action: without files, fetches them again; with files, downloads and installs them, or cancels the running download. */
    fun advanceAction(context: Context) {
        val app = state.value.item ?: return
        if (downloadJob?.isActive == true) return downloadJob!!.cancel()
        val entries = state.value.appFiles?.filterIsInstance<AppEntry>()
        if (entries.isNullOrEmpty()) { viewModelScope.launch { fetchLinks(app, null) }; return }
        val sourceId = state.value.resolvedSourceId ?: source
        downloadJob = viewModelScope.launch {
            val files = ArrayList<File>()
            downloadStarted = true
            // The total stays until the download reports its own: an icon ring of the last download still reads current / total.
            state.update { it.copy(isDownloading = true, downloadProgress = 0, downloadCurrentBytes = 0) }
            try {
                val downloaded = withContext(Dispatchers.IO) {
                    installer.download(entries, files, sourceId == "remote-json", sourceId == "aptoide", AtomicLong(), Ref.LongRef(),
                        entries.sumOf { it.size }) { pct, cur, total ->
                        state.update { it.copy(downloadProgress = pct, downloadCurrentBytes = cur, downloadTotalBytes = total) }
                    }
                }
                state.update { it.copy(isDownloading = false) }
                install(context, StoreBundle(downloaded, sourceId, entries, app.name))
            } catch (e: ChecksumMismatchException) {
                // A file that differs from its source's hash waits for the user: install it anyway or not.
                state.update { it.copy(isDownloading = false, invalidDownloadedApkFiles = StoreBundle((files + e.file).distinct(), sourceId, entries, app.name),
                    invalidDownloadMessage = e.message, invalidExpectedHash = e.expected,
                    invalidActualHash = ApkInstaller.computeDigest(e.file, "SHA-256")?.toHex()) }
            } catch (e: Exception) {
                state.update { it.copy(isDownloading = false) }
                if (e !is CancellationException) Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
            } finally {
                downloadStarted = false
            }
        }
    }

    /** Installs [bundle] (ApkInstaller.launchInstall); the outcome shows on the screen. */
    fun install(context: Context, bundle: StoreBundle) {
        val packageName = state.value.item?.packageName ?: return
        installTask = PendingInstall(packageName, bundle.source)
        state.update { it.copy(installStatus = InstallStatus.INSTALLING) }
        installer.launchInstall(packageName, bundle, onSuccess = { ok ->
            if (ok) {
                val receipt = InstallReceipts.find(context, packageName, bundle.source)
                state.update { it.copy(installStatus = InstallStatus.COMPLETED, isInstalled = true, installedVersionCode = receipt?.versionCode,
                    installedVersionName = receipt?.versionName, installReceipt = receipt, isNeedUpgrade = false, installerPackageName = context.packageName) }
                DownloadActionTask(this, context, 4).invoke()
            } else state.update { it.copy(installStatus = InstallStatus.FAILED, isDownloading = false) }
        }, onFailure = { e ->
            state.update { it.copy(installStatus = InstallStatus.FAILED) }
            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        }, onResult = { state.update { it.copy(installStatus = InstallStatus.INITIAL) } }, coroutineScope = viewModelScope)
    }

    /** The install button when the source finds the app incompatible: InstallStateCoroutine installs it through Google Play. */
    fun forceInstall(context: Context) {
        val app = state.value.item ?: return
        viewModelScope.launch {
            try {
                InstallStateCoroutine(this@DetailsViewModel, app, context).run()
            } catch (e: Exception) {
                if (e !is CancellationException) Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Uninstall outcomes (PackageInstallerStatusReceiver): a package removed no longer shows installed; a package removed to install over it fetches the files again. */
    suspend fun collectUninstalls(context: Context) {
        AppContext.uninstallState.value.events.collect { result ->
            val removed = result.success
            if (removed) InstallReceipts.remove(context, result.packageName)
            val shown = state.value.item?.packageName
            state.update {
                val own = removed && result.packageName == shown
                val related = removed && result.packageName == it.installedRelatedPackageName
                it.copy(isInstalled = if (own) false else it.isInstalled, installedRelatedPackageName = if (related) null else it.installedRelatedPackageName,
                    installedRelatedAppName = if (related) null else it.installedRelatedAppName, installedVersionCode = if (own) null else it.installedVersionCode,
                    installedVersionName = if (own) null else it.installedVersionName, installReceipt = if (own) null else it.installReceipt,
                    installerPackageName = if (own) null else it.installerPackageName)
            }
            if (result.packageName == pendingPackageName) {
                pendingPackageName = null
                val app = state.value.item
                if (removed && app != null) fetchLinks(app, null)
            }
        }
    }

    companion object {
        @JvmStatic
        fun uninstallPackage(context: Context, packageName: String) {
            val intent = Intent(context, PackageInstallerStatusReceiver::class.java).putExtra("action_uninstall", true)
                .putExtra("uninstall_package_name", packageName)
            context.packageManager.packageInstaller.uninstall(packageName, PendingIntent.getBroadcast(context, packageName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE).intentSender)
        }

        @JvmStatic
        fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? =
            try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }

        @JvmStatic
        fun getInstallerPackage(packageManager: PackageManager, packageName: String): String? =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) packageManager.getInstallSourceInfo(packageName).installingPackageName
                else @Suppress("DEPRECATION") packageManager.getInstallerPackageName(packageName)
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        fun getAppLabel(context: Context, packageName: String): String? =
            getPackageInfoOrNull(context, packageName)?.applicationInfo?.loadLabel(context.packageManager)?.toString()

        @JvmStatic
        fun copyToClipboard(context: Context, text: String) {
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            clipboard!!.setPrimaryClip(ClipData.newPlainText(text, text))
        }
    }
}

/** [DetailsState.copy] with named fields: those not given keep their values. */
fun DetailsState.copy(
    isLoading: Boolean = this.isLoading,
    item: AppInfo? = this.item,
    ratingSummary: StoreRating? = this.ratingSummary,
    error: String? = this.error,
    appFiles: List<*>? = this.appFiles,
    isResolvingDownload: Boolean = this.isResolvingDownload,
    downloadError: DownloadError? = this.downloadError,
    isNeedUpgrade: Boolean = this.isNeedUpgrade,
    isSupported: Boolean = this.isSupported,
    sourceCandidates: List<*> = this.sourceCandidates,
    installStatus: InstallStatus = this.installStatus,
    isDownloading: Boolean = this.isDownloading,
    downloadProgress: Int = this.downloadProgress,
    downloadCurrentBytes: Long = this.downloadCurrentBytes,
    downloadTotalBytes: Long = this.downloadTotalBytes,
    isInstalled: Boolean = this.isInstalled,
    installedRelatedPackageName: String? = this.installedRelatedPackageName,
    installedRelatedAppName: String? = this.installedRelatedAppName,
    installedVersionCode: Long? = this.installedVersionCode,
    installedVersionName: String? = this.installedVersionName,
    installReceipt: InstallReceipt? = this.installReceipt,
    installerPackageName: String? = this.installerPackageName,
    invalidDownloadedApkFiles: StoreBundle? = this.invalidDownloadedApkFiles,
    invalidDownloadMessage: String? = this.invalidDownloadMessage,
    invalidExpectedHash: String? = this.invalidExpectedHash,
    invalidActualHash: String? = this.invalidActualHash,
    isForcingInstall: Boolean = this.isForcingInstall,
): DetailsState = DetailsState.copy(this, item, ratingSummary, error, appFiles, isResolvingDownload, downloadError, plainApkUrl, splitOnly,
    installStatus, isDownloading, downloadProgress, downloadCurrentBytes, downloadTotalBytes, isInstalled, installedRelatedPackageName,
    installedRelatedAppName, installedVersionCode, installedVersionName, installReceipt, isNeedUpgrade, isSupported, installerPackageName,
    invalidDownloadedApkFiles, invalidDownloadMessage, invalidExpectedHash, invalidActualHash, sourceCandidates, isForcingInstall,
    packageReplacementPrompt, 128 or (if (isLoading) 1 else 0), 0)

/** An install handed to the installer: the package and the source it came from. */
class PendingInstall(@JvmField val packageName: String, @JvmField val sourceId: String?) {
    /** The package has arrived since. */
    fun isPending(context: Context): Boolean = DetailsViewModel.getPackageInfoOrNull(context, packageName) != null
}
