/*
 * Picks an install method and starts an APK install, reporting failures through onResult. Unless
 * sessionOnly is set, install permission is checked first. The installer_type preference then
 * picks the method, or "session" when the source forces it. The installer is resolved on the IO
 * dispatcher before either path runs. The session path adds a fallback request built from the
 * first non-archive APK, and the intent path reports its own exceptions.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Выбирает тип установщика и запускает установку. Ошибки выбора/интента/сессии
 * отдаёт в [onResult].
 */
internal suspend fun CoroutineScope.ApkInstallCoroutine(
    sessionOnly: Boolean,
    installer: ApkInstaller,
    onResult: (Exception) -> Unit,
    apkSource: StoreBundle,
    packageName: String,
    onFinished: (Boolean) -> Unit,
    requestFactory: () -> Boolean,
    onError: (InstallResult) -> Unit,
) {
    // Without permission, it asks for allowance and reports InstallerNotFoundException before any
    // resolution starts.
    if (!sessionOnly && !InstallPermissions.isAllowed(installer.context)) {
        InstallPermissions.requestAllowance(installer.context)
        onResult(InstallerNotFoundException()); return
    }

    val prefs = installer.context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val type = when {
        sessionOnly -> "session"
        else -> prefs.getString("installer_type", "session").let { if (apkSource.forcesSession()) "session" else it }
    }

    try {
        // Cancellation is rethrown. Other failures reach onResult only while the coroutine is
        // still active, because ensureActive throws first otherwise.
        withContext(Dispatchers.IO) { ResolveInstallerJob(installer, apkSource, packageName, type) }
        ensureActive()
    }
    catch (e: CancellationException) { throw e }
    catch (e: Exception) { ensureActive(); onResult(e); return }

    // Any type other than "session" or "intent" ends here without calling a callback.
    when (type) {
        "session" -> {
            val firstApk = apkSource.firstOrNull()
            // на Android 14+ файл запасного пути готовится заново, если системный установщик
            // нацелен на более старый SDK, чем текущая платформа
            val apkFile = firstApk
                ?.takeUnless { sessionOnly || ApkInstaller.isArchiveFile(it) }
                ?.let {
                    val sdk = Build.VERSION.SDK_INT
                    // For example, on SDK 34 with the package installer targeting 33, the file is
                    // copied. A missing installer package counts as not outdated.
                    val outdatedInstaller = sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && try {
                        installer.context.packageManager
                            .getApplicationInfo("com.android.packageinstaller", 0).targetSdkVersion < sdk
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                    if (outdatedInstaller) {
                        // If the copy fails, a warning is logged and the original file is used.
                        try {
                            withContext(Dispatchers.IO) { installer.handoverCopy(it) }
                        } catch (e: IOException) {
                            Log.w("ApkInstaller", "Не удалось подготовить файл запасного пути", e)
                            it
                        }
                    } else it
                }

            // The request is null for sessionOnly. Otherwise it is NoopRequest when there is no
            // usable first APK.
            val requestFn: (() -> Unit)? =
                if (sessionOnly) null
                else apkFile?.let { ApkInstallRequest(installer, packageName, it, apkSource, onResult, onError) }
                    ?: NoopRequest(onResult)

            installer.installViaSession(packageName, apkSource, onFinished, onResult, requestFactory, requestFn)
        }
        "intent" -> try {
            installer.installViaIntent(packageName, apkSource, apkSource.payload, onResult, onError, false)
        } catch (e: Exception) {
            // The exception is logged and then passed to onResult instead of propagating.
            Log.e("ApkInstaller", "Incompatible APK set for $packageName", e)
            onResult(e)
        }
    }
}
