/*
 * Finds newer versions of the user's installed apps and drives their download and install.
 * installedApps reads the package manager, findReleases asks every enabled source in parallel, and
 * checkUpdates hands each app's releases to UpdateManager.selectBestUpdate. loadUpdates publishes
 * the result in stateFlow and, when no update-all run is active, in UpdateManager.updates.
 * runUpdate fetches a release's file list, then downloads it in a job kept in pendingUpdates so
 * that cancelUpdate can stop it, and passes the bundle or the failure to UpdateCallback. Each step
 * first checks isAllowed with the run's token, and InstallStartHandler and cancelUpdate call
 * applyUpdateIfNeeded only when tryAdvance returns true.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * The updates screen's state (UpdateManager.stateFlow): the check's [loading] and [error], the
 * installed apps with a newer version ([updates]) and all [installed] apps, the packages being
 * downloaded with their [progress], and the update-all run.
 */
data class TabUiState(
    @JvmField val loading: Boolean,
    @JvmField val error: Boolean,
    @JvmField val updates: List<AppEntry2>,
    @JvmField val installed: List<InstalledApp>,
    @JvmField val errorMessage: String?,
    @JvmField val downloading: Set<String>,
    @JvmField val progress: Map<String, Int>,
    @JvmField val updateAllRunning: Boolean,
    @JvmField val updateAllCompleted: Int,
    @JvmField val updateAllTotal: Int,
    @JvmField val updateAllPackage: String?,
    @JvmField val updateAllTitle: String?,
    @JvmField val hasMore: Boolean = false,
) {
    companion object {
        /** The copy Java takes: a set bit of [mask] keeps the field at its position (bit 0 the first). */
        @JvmStatic
        fun copy(
            state: TabUiState, loading: Boolean, error: Boolean, updates: List<AppEntry2>?, installed: List<InstalledApp>?,
            errorMessage: String?, downloading: Set<String>?, progress: Map<String, Int>?, running: Boolean,
            completed: Int, total: Int, activePackage: String?, activeTitle: String?, mask: Int,
        ): TabUiState {
            // Bit n stands for the nth constructor field. For example, mask 5 (binary 101) keeps
            // loading and updates from [state] and takes the other ten fields from the arguments.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            // Where the bit is clear for updates, installed, downloading or progress, that
            // argument must be non-null or `!!` throws. hasMore has no bit and always comes from
            // [state].
            return TabUiState(
                if (keep(0)) state.loading else loading, if (keep(1)) state.error else error,
                if (keep(2)) state.updates else updates!!, if (keep(3)) state.installed else installed!!,
                if (keep(4)) state.errorMessage else errorMessage, if (keep(5)) state.downloading else downloading!!,
                if (keep(6)) state.progress else progress!!, if (keep(7)) state.updateAllRunning else running,
                if (keep(8)) state.updateAllCompleted else completed, if (keep(9)) state.updateAllTotal else total,
                if (keep(10)) state.updateAllPackage else activePackage, if (keep(11)) state.updateAllTitle else activeTitle,
                state.hasMore,
            )
        }
    }
}

/** An app the package manager lists as installed (not a system app). */
data class InstalledApp(
    @JvmField val packageName: String,
    @JvmField val title: String,
    @JvmField val iconUrl: String?,
    @JvmField val versionName: String,
    @JvmField val versionCode: Long,
) {
    val id: String get() = packageName
}

/** A version of an app that one enabled source offers. */
data class StoreRelease(
    @JvmField val source: String,
    @JvmField val versionName: String,
    @JvmField val packageName: String,
    @JvmField val versionCode: Long,
    @JvmField val appId: Int,
    @JvmField val label: String,
)

/**
 * An installed app with a newer version: what is installed, the chosen release ([source], [appId],
 * [latestVersionName], [latestVersionCode], its source's [label]) and every newer release found.
 */
data class AppEntry2(
    @JvmField val packageName: String,
    @JvmField val title: String,
    @JvmField val iconUrl: String?,
    @JvmField val versionName: String,
    @JvmField val label: String,
    @JvmField val latestVersionCode: Long,
    @JvmField val appId: Int,
    @JvmField val versionCode: Long,
    @JvmField val source: String,
    @JvmField val latestVersionName: String,
    @JvmField val updatePackageName: String,
    @JvmField val candidates: List<StoreRelease>,
) {
    val id: String get() = packageName
}

/** One package of an update run: the run, its turn in the queue and the package. */
class UpdateToken(@JvmField val runId: Long, @JvmField val token: Long?, @JvmField val packageName: String)

enum class UpdatePhase { Downloading, Installing }

/** The user stopped an install (the system's confirmation was refused). */
class InstallAbortedException(message: String?) : Exception(message)

/** A download that failed with a message for the user; [error], why the app screen cannot download it. */
class DownloadException(message: String?, cause: Throwable? = null, @JvmField val error: DownloadError? = null) : IOException(message, cause) {
    /**
     * The enum constant's name becomes the message, with no cause: a DownloadError constant X
     * gives the message "X".
     */
    constructor(error: DownloadError) : this(error.name, null, error)
}

/** The sources could not be asked for newer versions. */
class UpdateCheckException(message: String?, cause: Throwable? = null) : IOException(message, cause)

/**
 * The test is strictly greater. A release with the same version code as the installed app is not
 * an update, and version names are never compared.
 */
object UpdateMatcher {
    /** The releases newer than what is installed. */
    @JvmStatic
    fun matchReleases(app: InstalledApp, releases: List<StoreRelease>): List<StoreRelease> =
        releases.filter { it.versionCode > app.versionCode }
}

/**
 * A source missing from StoreSources.SOURCES gets index -1, so it sorts ahead of every listed
 * source at the same version. For example, version 12 from the second listed source and version 12
 * from the first sort with the first source ahead, and a version 13 from any source precedes both.
 */
object UpdateComparators {
    /** The highest version first; between equal versions, the source listed first in StoreSources. */
    @JvmField
    val CANDIDATE_ORDER: Comparator<StoreRelease> = compareByDescending<StoreRelease> { it.versionCode }
        .thenBy { release -> StoreSources.SOURCES.indexOfFirst { it.id == release.source } }
}

/** The apps installed by the user, as the package manager lists them, this store aside. */
fun installedApps(context: Context): List<InstalledApp> {
    val packages = context.packageManager
    // The label falls back to the package name when there is no ApplicationInfo, and the version
    // name falls back to an empty string. The list is sorted by lower-cased title so that case
    // does not split the order.
    @Suppress("DEPRECATION")
    return packages.getInstalledPackages(0)
        .filter { info ->
            val app = info.applicationInfo
            // Drops this app itself and any app with FLAG_SYSTEM set. A package without
            // ApplicationInfo is kept, because it has no flags to test.
            info.packageName != context.packageName && (app == null || app.flags and ApplicationInfo.FLAG_SYSTEM == 0)
        }
        .map { info ->
            InstalledApp(
                info.packageName,
                info.applicationInfo?.loadLabel(packages)?.toString() ?: info.packageName,
                null,
                info.versionName.orEmpty(),
                info.longVersionCode,
            )
        }
        .sortedBy { it.title.lowercase() }
}

/** What each enabled source offers for [packageName]; a source that fails or lacks it offers nothing. */
suspend fun findReleases(context: Context, packageName: String): List<StoreRelease> = coroutineScope {
    // Starts one coroutine per enabled source, all running at once inside coroutineScope, which
    // returns only when every lookup has finished. awaitAll keeps the enabled sources' order.
    StoreSources.getEnabledSources(context).map { source ->
        async {
            val hit = try {
                AppContext.featuredStoreResolver().lookupFromSource(packageName, source.id)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the check still stops every lookup instead of being
                // logged as a miss.
                throw e
            } catch (e: Exception) {
                Log.i("GreenLineUpdates", "No version of $packageName in ${source.id}: $e")
                // Any other failure counts as the source not offering the package, so one failing
                // source cannot fail the whole check.
                null
            }
            // A lookup without an entry yields null, which filterNotNull drops. The release's
            // label is the source's display name.
            hit?.entry?.let {
                StoreRelease(source.id, it.versionName.orEmpty(), it.packageName, it.versionCode, it.id, source.displayName)
            }
        }
    }.awaitAll().filterNotNull()
}

/** The installed apps with a newer version in an enabled source (the screen's check and the background one). */
suspend fun checkUpdates(context: Context, installed: List<InstalledApp>): List<AppEntry2> = coroutineScope {
    // Each app is checked in parallel on the IO dispatcher, and each of those checks fans out
    // again per source. Apps for which selectBestUpdate returns null are dropped, and the results
    // keep the installed list's order. An exception from any app cancels the others and propagates
    // to the caller.
    installed.map { app ->
        async(Dispatchers.IO) { UpdateManager.selectBestUpdate(app, findReleases(context, app.packageName)) }
    }.awaitAll().filterNotNull()
}

/**
 * The update check: the installed apps against every enabled source; the ones with a newer version
 * become [UpdateManager.updates] and the screen's list.
 */
fun UpdateManager.loadUpdates(context: Context) {
    // Set before launching so that the screen shows the check as running at once. Any earlier
    // error and its message are cleared here.
    stateFlow.update { it.copy(loading = true, error = false, errorMessage = null) }
    viewModelScope.launch {
        try {
            // The installed list goes into the state even when no update is found.
            val installed = withContext(Dispatchers.IO) { installedApps(context) }
            val found = checkUpdates(context, installed)
            // A running update-all keeps the entries it was started with.
            if (state.activePackage == null && state.pendingPackages.isEmpty()) {
                // The map is keyed by packageName, so if two entries share a package, the later
                // one wins.
                updates = found.associateBy { it.packageName }
            }
            // The screen's list is replaced even while an update-all run keeps [updates]
            // unchanged.
            stateFlow.update { it.copy(loading = false, updates = found, installed = installed) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("GreenLineUpdates", "Update check failed", e)
            // A failure keeps the previous updates and installed lists and shows e.message. When
            // that message is null, the screen uses its generic error text.
            stateFlow.update { it.copy(loading = false, error = true, errorMessage = e.message) }
        }
    }
}

/**
 * One update (UpdateManager.launchUpdate): the release's files from its source, then their download
 * into a bundle that [UpdateCallback] installs, or hands the failure on.
 */
suspend fun UpdateManager.runUpdate(token: UpdateToken?, entry: AppEntry2, context: Context) {
    // Downloading, progress and pendingUpdates are all keyed by this name, not by
    // entry.packageName.
    val packageName = entry.updatePackageName
    val status = UpdatePhase.Downloading
    // When isAllowed rejects the token for the download phase, nothing happens, not even a
    // callback.
    if (!isAllowed(token, status)) return
    Log.i(
        "GreenLineUpdates",
        "Update requested: $packageName -> ${entry.latestVersionName}, ${entry.versionCode} -> ${entry.latestVersionCode}, source=${entry.source}, appId=${entry.appId}"
    )
    // Marks the package as downloading at 0% before the fetch, so the screen's button shows cancel
    // at once.
    stateFlow.update { it.copy(downloading = it.downloading + packageName, progress = it.progress + (packageName to 0)) }
    val failure: Exception = try {
        val files = withContext(Dispatchers.IO) {
            // A null file list is treated like an empty one.
            AppContext.featuredStoreResolver().fetchFromSource(entry.appId, false, null, false, packageName, entry.source)
        }.orEmpty()
        // An empty list takes the same failure path as a thrown fetch error.
        if (files.isEmpty()) {
            throw IOException("Source " + entry.source + " returned no APK files for " + entry.latestVersionName)
        }
        // Asked again because the fetch suspended and isAllowed's answer may have changed. A false
        // here returns without any callback.
        if (!isAllowed(token, status)) return
        Log.i("GreenLineUpdates", "Download list for " + packageName + ": " + files.size + " file(s)")
        // The download runs in its own viewModelScope job, so runUpdate returns right after
        // starting it. The job is stored in pendingUpdates, where cancelUpdate finds it.
        val job = viewModelScope.launch {
            val bundle = try {
                // The files' summed sizes are passed as the expected total.
                val expected = files.sumOf { it.size }
                val downloaded = withContext(Dispatchers.IO) {
                    // Progress is the whole percent of bytes done: 512 of 2048 gives 25, and a
                    // total of 0 reports 0 instead of dividing by zero. Each report rewrites only
                    // this package's entry in progress.
                    installer.download(
                        files, ArrayList(), entry.source == "remote-json", entry.source == "aptoide",
                        AtomicLong(), Ref.LongRef(), expected,
                    ) { _, done, total ->
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        stateFlow.update { it.copy(progress = it.progress + (packageName to percent)) }
                    }
                }
                StoreBundle(downloaded, entry.source, files, packageName)
            } catch (e: CancellationException) {
                // Cancellation, such as from cancelUpdate, is rethrown, so a stopped download
                // never reaches UpdateCallback.
                throw e
            } catch (e: Exception) {
                // A download failure goes to the same callback as a failed fetch, and the job ends
                // without building a bundle.
                UpdateCallback(this@runUpdate, token, entry, context).invoke(e)
                return@launch
            }
            // The job leaves pendingUpdates before the bundle is handed on, so from then on a
            // cancel finds no job to stop.
            pendingUpdates.remove(packageName)
            UpdateCallback(token, this@runUpdate, context, entry).invoke(bundle)
        }
        pendingUpdates[packageName] = job
        // Returning here skips the failure callback below. That callback is reached only when the
        // try yields a caught exception as its value.
        return
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e
    }
    // A failure counts only while the package is still downloading.
    UpdateCallback(this, token, entry, context).invoke(failure)
}

/**
 * The install of an update has started (ApkInstaller.launchInstall's onSuccess): the package leaves
 * the download list and, when the installer took it, the list of updates; the installed apps are
 * read again, and update-all goes on.
 */
class InstallStartHandler(
    private val manager: UpdateManager,
    private val token: UpdateToken?,
    private val packageName: String,
    private val context: Context,
    private val bundle: StoreBundle,
) : (Boolean) -> Unit {
    /**
     * [started] tells whether the installer took the package. The download entry is removed either
     * way, but the updates entry is removed only when [started] is true, matched on
     * updatePackageName.
     */
    override fun invoke(started: Boolean) {
        if (!manager.isAllowed(token, UpdatePhase.Installing)) return
        Log.i("GreenLineUpdates", "Install started for $packageName: $started, ${bundle.size} file(s)")
        // update may run this lambda again when another writer changes the state at the same time.
        // installedApps can therefore be read more than once, on the calling thread.
        manager.stateFlow.update { state ->
            state.copy(
                downloading = state.downloading - packageName,
                progress = state.progress - packageName,
                updates = if (started) state.updates.filter { it.updatePackageName != packageName } else state.updates,
                installed = installedApps(context),
            )
        }
        // applyUpdateIfNeeded is called only when tryAdvance accepts the token for the install
        // phase.
        if (manager.tryAdvance(token, UpdatePhase.Installing)) manager.applyUpdateIfNeeded(context, token)
    }
}

/**
 * Cancels an update that is still downloading (ContinuationTask's case 10): its download stops and
 * leaves the list; an update-all run goes on with the next package.
 */
fun UpdateManager.cancelUpdate(context: Context, entry: AppEntry2) {
    val packageName = entry.updatePackageName
    val queue = state
    // Only the package the queue is working on gets a token. For example, with activePackage "a",
    // cancelling "b" builds none, so the run is not advanced for it.
    val token = if (queue.activePackage == packageName) UpdateToken(queue.runId, queue.activeToken, packageName) else null
    if (!isAllowed(token, UpdatePhase.Downloading)) return
    // remove returns the stored job, if there is one, and that job is cancelled.
    pendingUpdates.remove(packageName)?.cancel()
    // The screen's download entry and percent are removed whether or not a job was found.
    stateFlow.update { it.copy(downloading = it.downloading - packageName, progress = it.progress - packageName) }
    // A single update with a null token ends here. A run moves on only when tryAdvance accepts the
    // token.
    if (token != null && tryAdvance(token, UpdatePhase.Downloading)) applyUpdateIfNeeded(context, token)
}
