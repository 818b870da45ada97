package unnamed

import kotlinx.coroutines.Job
import java.io.File

/**
 * An install handed to the system's installer (ApkInstaller.installViaIntent): the package, the
 * name the app gave it, the version code of its one APK where known, and when it was handed over.
 */
data class InstallResult(
    @JvmField val packageName: String,
    @JvmField val versionName: String,
    @JvmField val versionCode: Long?,
    @JvmField val installedAt: Long,
)

/** The coroutine of one ApkInstaller.installAsync. */
class InstallJob(@JvmField val job: Job, @JvmField val kind: Int)

/**
 * The downloaded files of one app, in the order of its [entries] (ApkInstaller.download), the
 * [source] id they came from and the app's name [payload].
 */
class StoreBundle(
    @JvmField val files: List<File>,
    @JvmField val source: String?,
    @JvmField val entries: List<AppEntry>,
    @JvmField val payload: String,
) : List<File> by files {
    /** Aptoide's verified sets install only through a session, where their signers are checked. */
    fun forcesSession(): Boolean = InstallSources.isSplitSet(source, entries)
}

/** An install refused with a message for the user. */
class InstallException(message: String?, cause: Throwable?) : RuntimeException(message, cause)

/** Installing from this app is not allowed yet; the system's setting has been opened. */
class InstallerNotFoundException : Exception("Разрешите установку приложений из этого источника")

/** The system's installer takes one APK, not a set. */
class SplitLimitException : Exception("Системный установщик не устанавливает набор APK")
