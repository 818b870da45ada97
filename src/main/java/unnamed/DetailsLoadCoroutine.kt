/*
 * Resolves an app's details either from a forced catalog search or from a direct fetch, compares
 * them with the installed package and its stored install receipt, and publishes the outcome into
 * the view model's state flow. run first replaces the state with a fresh DetailsState, then layers
 * the item, the upgrade flag and install candidates onto it. Any non-cancellation exception ends
 * that phase by clearing isLoading and storing the message. If an app was loaded, links and a
 * rating are requested afterwards, and isLoading is cleared last.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/**
 * Loads details for packageName into viewModel.state. Failures become the state's error message
 * rather than being thrown. Links and ratings are fetched afterwards.
 */
class DetailsLoadCoroutine(
    private val packageName: String,
    private val viewModel: DetailsViewModel,
    private val context: Context
) {
    suspend fun run() {
        val state = viewModel.state
        val source = viewModel.source
        var loadedApp: AppInfo? = null
        var catalogEntry: CatalogEntry? = null
        try {
            // A catalog lookup is tried only when no source is set or it is google_play; any other
            // source goes straight to fetchApp.
            val catalogSource = if (source == null || source == "google_play") {
                CatalogSources.findById(this.packageName)
            } else {
                null
            }
            
            val featuredResolver = AppContext.featuredStoreResolver()
            val item = if (catalogSource != null) {
                // A null search result throws, so control lands in the catch below and the message
                // becomes the state's error.
                val fetchedFile = featuredResolver.searchCatalog(
                    query = this.packageName,
                    forceRefresh = true,
                    abis = Build.SUPPORTED_ABIS.toList(),
                    locale = "tv"
                ) ?: throw IllegalStateException("\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432 Google Play \u0438 RuStore")
                catalogEntry = fetchedFile
                fetchedFile.app
            } else {
                featuredResolver.fetchApp(this.packageName, "tv", source)
            }
            loadedApp = item
            
            val packageInfo = DetailsViewModel.getPackageInfoOrNull(this.context, item.packageName)
            val installerName = if (packageInfo != null) {
                DetailsViewModel.getInstallerPackage(this.context.packageManager, item.packageName)
            } else null
            
            // longVersionCode needs API 28; older devices expose only the int versionCode, widened
            // so both compare with item.versionCode.
            val installedVersionCode = if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
                else packageInfo.versionCode.toLong()
            } else null
            
            val installedVersionName = packageInfo?.versionName
            // Updated system apps count as system too; a missing package or applicationInfo gives
            // false.
            val isSystemApp = packageInfo?.applicationInfo?.let {
                val flags = it.flags
                (flags and ApplicationInfo.FLAG_SYSTEM) != 0 || (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
            } ?: false
            
            val sourceName = item.release.sourceName
            val installSource = InstallSources.resolve(source, sourceName)
            
            var installedRecord = InstallReceipts.find(this.context, item.packageName)
            
            if (installedRecord != null && installedVersionCode != null) {
                // Example: a receipt for version 12 while 13 is installed is discarded; a receipt
                // versionCode of 0 or less is never compared.
                if (installedRecord.versionCode > 0 && installedRecord.versionCode != installedVersionCode) {
                    installedRecord = null // Receipt was written for another installed version
                }
            }

            // A store-made receipt is dropped for system apps and for apps now offered by another source
            var validInstalledRecord = if (installedRecord == null) {
                null
            } else if (installedRecord.inferred) {
                installedRecord
            } else if (isSystemApp) {
                null
            } else if (installedRecord.sourceId != installSource) {
                null
            } else {
                installedRecord
            }

            // Only the system and source checks delete the stored receipt; a version mismatch
            // already nulled installedRecord, so that receipt stays stored.
            if (installedRecord != null && validInstalledRecord == null) {
                InstallReceipts.remove(this.context, item.packageName)
            }

            val relatedInstalledPackages = FeaturedCatalog.relatedPackageNames(
                context = this.context,
                packageName = item.packageName
            ).filter { it != item.packageName }
            
            // The first related package, other than this one, that the device reports as
            // installed; null when there is none.
            val relatedPackageName = relatedInstalledPackages.firstOrNull { 
                DetailsViewModel.getPackageInfoOrNull(this.context, it) != null 
            }
            
            val installedRelatedAppName = relatedPackageName?.let {
                DetailsViewModel.getAppLabel(this.context, it)
            }
            
            val isInstalled = packageInfo != null
            // With no source chosen, the links, the install and its receipt go to the source the details came from.
            val sourceId = catalogEntry?.sourceId ?: StoreSources.findById(installSource)?.id.takeIf { source == null }
            val resolvedPackageName = catalogEntry?.resolvedPackageName
            
            // Assigning rather than updating resets every field left by an earlier load before the
            // item is added below.
            state.value = DetailsState(
                isInstalled,
                relatedPackageName,
                installedRelatedAppName,
                installedVersionCode,
                installedVersionName,
                validInstalledRecord,
                isSystemApp,
                installerName,
                sourceId,
                resolvedPackageName,
                0
            )
            
            // Example: installed 40 and offered 42 sets isNeedUpgrade; an app that is not
            // installed keeps the constructed value.
            if (installedVersionCode != null && installedVersionCode < item.versionCode) {
                state.update { it.copy(isNeedUpgrade = true) }
            }

            state.update {
                it.copy(
                    item = item,
                    ratingSummary = item.rating?.takeIf { rating -> rating.average in 0.1f..5.0f },
                    isSupported = item.minSdk <= 0 || Build.VERSION.SDK_INT >= item.minSdk
                )
            }

            // A catalog hit becomes the single install candidate under its source's display name;
            // otherwise loadDetails continues with the fetched item.
            if (catalogEntry != null) {
                val displayName = StoreSources.getDisplayName(catalogEntry.sourceId)
                viewModel.updateInstallCandidates(
                    context = this.context,
                    candidates = listOf(
                        AppResult(
                            catalogEntry.sourceId,
                            displayName,
                            item.packageName,
                            item.name,
                            item.versionName,
                            item.iconUrl,
                            item.id,
                            item.versionCode
                        )
                    )
                )
            } else {
                viewModel.loadDetails(context = this.context, item = item)
            }

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops rather than reporting it as a load
            // error.
            throw e
        } catch (e: Exception) {
            Log.e("DetailsViewModel", "Failed to load $packageName from ${source ?: "preferred source"}", e)
            state.update { it.copy(isLoading = false, error = e.message) }
        }

        // With no loaded app there is nothing to link or rate, and isLoading stays as the catch
        // set it.
        val finalApp = loadedApp ?: return
        // sources is null on the fetchApp path.
        val sources = catalogEntry?.files
        viewModel.fetchLinks(app = finalApp, sources = sources)
        val ratingSummary = try {
            val featuredResolver = AppContext.featuredStoreResolver()
            val appPackageName = finalApp.packageName
            val rating = finalApp.rating
            coroutineScope { featuredResolver.loadRating(appPackageName, rating) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // If loading the rating fails, the rating that came with the app is kept.
            finalApp.rating
        }
        state.update { it.copy(ratingSummary = ratingSummary) }
        state.update { it.copy(isLoading = false) }
    }
}
