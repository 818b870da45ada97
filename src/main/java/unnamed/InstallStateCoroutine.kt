/*
 * Runs a forced install: it marks the details state as forcing, then makes up to three attempts to
 * load the store entry for the package. Each loaded entry is published, its links are fetched, and
 * the install moves on once files are present, or the loop stops on a terminal error. The finally
 * block clears isForcingInstall on every exit, including the exhausted case, which sets
 * FORCE_INSTALL_FAILED.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class InstallStateCoroutine(
    private val viewModel: DetailsViewModel,
    private val appDetail: AppInfo,
    private val context: Context,
) {

    suspend fun run() {
        val stateFlow  = viewModel.state
        val currentVM  = viewModel.uiState

        stateFlow.update { it.copy(downloadError = null, isForcingInstall = true) }
        try {
            // До трёх попыток получить данные приложения и ссылки на источники
            var attempt = 0
            while (true) {
                if (attempt >= 3) {
                    stateFlow.update { it.copy(downloadError = DownloadError.FORCE_INSTALL_FAILED) }
                    return
                }
                val source = AppContext.googlePlay()
                val packageName = appDetail.packageName
                withContext(Dispatchers.IO) { source.loadStoreApp(packageName) }

                val cat    = AppContext.googlePlay().loadStoreApp(appDetail.packageName)
                if (cat != null) {
                    stateFlow.update { it.copy(item = cat) }
                    viewModel.fetchLinks(cat, null)
                    // appFiles and downloadError are read from uiState right after fetchLinks
                    // returns, so only what that call has already published counts for this
                    // attempt.
                    val withSources = currentVM.value.appFiles
                    if (!withSources.isNullOrEmpty()) {
                        viewModel.advanceAction(context)
                        return
                    }
                    val status = currentVM.value.downloadError
                    if (status != null) {
                        // Конечные статусы прекращают попытки, остальные — повтор
                        val finished = when (status) {
                            DownloadError.RATE_LIMITED, DownloadError.UNAVAILABLE, DownloadError.NETWORK, DownloadError.AUTHENTICATION -> true
                            DownloadError.INCOMPATIBLE, DownloadError.FORCE_INSTALL_FAILED, DownloadError.PURCHASE_REQUIRED -> false
                        }
                        if (finished) return
                    }
                }
                attempt++
            }
        } finally {
            stateFlow.update { it.copy(isForcingInstall = false) }
        }
    }
}
