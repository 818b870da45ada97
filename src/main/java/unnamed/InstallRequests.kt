/*
 * Gathers the steps that feed the installer. They check the system's install allowance and run the
 * pre-install checks. They pick a session or the system installer's intent for downloaded files,
 * and build the fallbacks a session runs when it can't finish. They also make the throwaway copies
 * handed to the system installer. The ABI check always runs before any install is started, so
 * files that don't fit the device never reach either path.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.util.UUID

/** Whether this app may install packages (the system's "unknown sources" allowance). */
object InstallPermissions {
    /**
     * Below API 26 there is no per-app allowance to grant, so the answer is always true there.
     */
    fun isAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    /** Opens the system's setting for this app's allowance. */
    fun requestAllowance(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the
        // application context.
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * The checks before installing: the source's own (ApkInstaller.installPackageSet) and, for the
 * system installer's intent, which skips SplitApkInstaller, the native libraries' ABIs.
 */
internal fun ResolveInstallerJob(installer: ApkInstaller, bundle: StoreBundle, packageName: String, type: String?) {
    // The source's own checks run first, so a set that fails them throws before any ABI check. The
    // ABI check runs only when type is exactly "intent".
    installer.installPackageSet(bundle, packageName)
    if (type == "intent") ApkAbiChecker.checkAbiCompatibility(bundle, Build.SUPPORTED_ABIS.toList())
}

/**
 * ApkInstaller.installAsync's work: files whose native libraries don't fit the device go to
 * [onAbiMismatch]; the others install through a session when [useSession] says so, else through
 * the system installer's intent.
 */
internal suspend fun AsyncInstallTask(
    files: List<File>,
    label: String,
    installer: ApkInstaller,
    onInstallSuccess: (Boolean) -> Unit,
    onInstallFailure: (Exception) -> Unit,
    onAbiMismatch: (Exception) -> Unit,
    useSession: () -> Boolean,
    onIntentInstallSuccess: (InstallResult) -> Unit,
) {
    try {
        // Any AbiCompatibilityException ends the task through onAbiMismatch before either install
        // path starts.
        ApkAbiChecker.checkAbiCompatibility(files, Build.SUPPORTED_ABIS.toList())
    } catch (e: AbiCompatibilityException) {
        onAbiMismatch(e); return
    }
    if (useSession())
        // The bundle built here has a null source and no entries, so InstallSources.isSplitSet is
        // false for it. The { true } marks the session as interactive, and no Job is passed.
        installer.installViaSession(label, StoreBundle(files, null, emptyList(), label), onInstallSuccess, onInstallFailure, { true }, null)
    else
        installer.installViaIntent(label, files, label, onInstallFailure, onIntentInstallSuccess, false)
}

/** A session's fallback: the APK handed to the system installer's intent. */
class ApkInstallRequest(
    private val installer: ApkInstaller,
    private val packageName: String,
    private val apk: File,
    private val bundle: StoreBundle,
    private val onFailure: (Exception) -> Unit,
    private val onHandedOver: (InstallResult) -> Unit,
) : () -> Unit {
    /**
     * The bundle's payload, the app's name, is passed where this file's other intent call passes
     * the label.
     */
    override fun invoke() =
        installer.installViaIntent(packageName, listOf(apk), bundle.payload, onFailure, onHandedOver, true)
}

/** The fallback of a set that the system installer can't take: it only reports the failure. */
class NoopRequest(private val onFailure: (Exception) -> Unit) : () -> Unit {
    /**
     * Every call reports a fresh SplitLimitException, so repeated calls never share one exception
     * object.
     */
    override fun invoke() = onFailure(SplitLimitException())
}

/**
 * The hand-over copy for the system installer: a copy of [file] in the cache's handover folder,
 * in a folder of its own; copies older than a day are removed.
 */
fun ApkInstaller.handoverCopy(file: File): File {
    // The internal cache directory is used when external cache is unavailable.
    val handoverDir = File(context.externalCacheDir ?: context.cacheDir, "handover")
    // Existing folders are left as they are. If the folders can't be made, the copyTo below fails
    // instead.
    handoverDir.mkdirs()
    // Copies older than one day are removed
    val cutoff = System.currentTimeMillis() - 86400000L
    // listFiles is null when the directory cannot be read, and then stale cleanup is
    // skipped.
    val listFiles = handoverDir.listFiles()
    if (listFiles != null) {
        val staleFiles = ArrayList<File>()
        // Candidates are collected first and deleted afterwards. For example, a folder last
        // modified 25 hours ago is below the cutoff and is removed with everything in it.
        for (staleCandidate in listFiles) {
            if (staleCandidate.lastModified() < cutoff) {
                staleFiles.add(staleCandidate)
            }
        }
        for (staleFile in staleFiles) {
            staleFile.deleteRecursively()
        }
    }
    // A random subdirectory per copy keeps the file's own name while never overwriting
    // a copy from another run.
    val sessionDir = File(handoverDir, UUID.randomUUID().toString())
    sessionDir.mkdirs()
    val target = File(sessionDir, file.name)
    // copyTo does not overwrite, so it throws if the target exists. The fresh random folder makes
    // that case practically unreachable.
    file.copyTo(target)
    // The caller gets the copy, not the source file.
    return target
}
