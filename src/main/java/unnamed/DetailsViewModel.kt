package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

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
    suspend fun loadDetails(context: Context, item: AppInfo2) {
        val resolver = AppContext.featuredStoreResolver()
        val candidates = coroutineScope {
            StoreSources.getEnabledSources(context).map { it as SourceSetting }.map { source ->
                async { runCatching { resolver.lookupFromSource(item.packageName, source.id) }.getOrNull() }
            }.awaitAll()
        }.filterNotNull().map {
            val entry = it.entry
            AppResult(entry.sourceId, entry.sourceName ?: "", entry.packageName, entry.name, entry.versionName ?: "",
                entry.iconUrl, entry.id, entry.versionCode)
        }
        updateInstallCandidates(context, candidates)
    }

    /** The download files of [app] from the chosen source; a failure becomes the state's [DownloadError]. */
    suspend fun fetchLinks(app: AppInfo2, sources: List<String>?) {
        state.update { it.copy(isResolvingDownload = true, downloadError = null) }
        try {
            val files = AppContext.featuredStoreResolver().fetchFromSource(app.id, false, sources, false, null, source)
            state.update { it.copy(appFiles = files, isResolvingDownload = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = if (e is IOException) DownloadError.NETWORK else DownloadError.UNAVAILABLE
            state.update { it.copy(isResolvingDownload = false, downloadError = error) }
        }
    }

    companion object {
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
                if (Build.VERSION.SDK_INT >= 30) packageManager.getInstallSourceInfo(packageName).installingPackageName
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
    item: AppInfo2? = this.item,
    ratingSummary: Rating2? = this.ratingSummary,
    error: String? = this.error,
    appFiles: List<*>? = this.appFiles,
    isResolvingDownload: Boolean = this.isResolvingDownload,
    downloadError: DownloadError? = this.downloadError,
    isNeedUpgrade: Boolean = this.isNeedUpgrade,
    isSupported: Boolean = this.isSupported,
    sourceCandidates: List<*> = this.sourceCandidates,
): DetailsState = DetailsState.copy(this, item, ratingSummary, error, appFiles, isResolvingDownload, downloadError, plainApkUrl, splitOnly,
    installStatus, isDownloading, downloadProgress, downloadCurrentBytes, downloadTotalBytes, isInstalled, installedRelatedPackageName,
    installedRelatedAppName, installedVersionCode, installedVersionName, installReceipt, isNeedUpgrade, isSupported, installerPackageName,
    invalidDownloadedApkFiles, invalidDownloadMessage, invalidExpectedHash, invalidActualHash, sourceCandidates, isForcingInstall,
    packageReplacementPrompt, 128 or (if (isLoading) 1 else 0), 0)
