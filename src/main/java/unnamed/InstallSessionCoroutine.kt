/*
 * Runs one package-installer session from start to commit. SplitApkInstaller first prepares the
 * files. The session parameters take the package name and total size, each prepared split is
 * streamed in and fsynced, and the fallback is registered under the session id. A
 * SessionFinishCallback is attached on the main thread, and the commit carries a broadcast
 * PendingIntent. The prepared files are cleaned up in every case once the commit or a failure has
 * happened.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Job

/**
 * Installs [bundle] through a package-installer session: the APKs that SplitApkInstaller chose are
 * written under their install names, the finish callback reports the outcome to [onFinished], and
 * the session is committed with the status receiver's PendingIntent. A session that is not
 * [interactive] (a background install) asks for no confirmation.
 */
internal fun InstallSessionCoroutine(
    installer: ApkInstaller,
    packageName: String,
    bundle: StoreBundle,
    fallback: (() -> Unit)?,
    job: Job?,
    onFinished: (Boolean) -> Unit,
    interactive: () -> Boolean,
) {
    // Preparation happens before the try, so if it throws there is nothing to clean up yet.
    val prepared = SplitApkInstaller(installer.context)
        .prepareSplitApk(packageName, bundle.files, InstallSources.isSplitSet(bundle.source, bundle.entries))
    try {
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(prepared.packageName)
        // The size is the sum of the prepared files' lengths. For example, splits of 40 MB and 2
        // MB declare 42 MB.
        params.setSize(prepared.splits.sumOf { it.file.length() })
        val background = !interactive()
        // setRequireUserAction exists only from API 31. On older systems a background session is
        // committed without this request.
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        val packageInstaller = installer.packageInstaller
        val sessionId = packageInstaller.createSession(params)
        // use closes the session object after commit. Committing does not depend on that handle
        // staying open.
        packageInstaller.openSession(sessionId).use { session ->
            for (split in prepared.splits) {
                session.openWrite(split.installName, 0, split.file.length()).use { out ->
                    split.file.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
            }
            // The fallback is stored before commit, so the finish callback can always find it
            // under this session id.
            SessionRegistry.pendingSessions[sessionId] = PendingSession(fallback)
            packageInstaller.registerSessionCallback(
                SessionFinishCallback(sessionId, installer, job, onFinished), Handler(Looper.getMainLooper())
            )
            // The status broadcast tells its receiver whether this was a background install.
            val status = Intent(installer.installResultIntent).putExtra("greenline_background_install", background)
            // From API 31 a PendingIntent must state mutability. It is mutable so the installer
            // can add its status extras to the broadcast.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            // Using the session id as the request code gives each session its own PendingIntent,
            // so FLAG_UPDATE_CURRENT doesn't overwrite another session's extras.
            session.commit(PendingIntent.getBroadcast(installer.context, sessionId, status, flags).intentSender)
        }
    } finally {
        // By now the split files have been copied into the session, so removing the prepared
        // copies doesn't affect the commit.
        prepared.cleanup()
    }
}
