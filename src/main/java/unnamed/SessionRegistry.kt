/*
 * Holds process-wide state that other code reads and writes from any thread. The concurrent maps
 * and sets hold installer session ids, and a shared flow carries uninstall outcomes to whoever
 * collects it.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * The package-installer sessions this process committed, by id: each with its fallback, and the
 * ones abandoned for the fallback path (their failure status and finish are not reported).
 */
object SessionRegistry {
    @JvmField val pendingSessions = ConcurrentHashMap<Int, PendingSession>()
    @JvmField val cancelledSessions: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    @JvmField val abandonedSessions: MutableSet<Int> = ConcurrentHashMap.newKeySet()
}

/** A committed session's fallback: the system installer's intent, or none. */
class PendingSession(@JvmField val rollback: (() -> Unit)?)

/** The outcome of an uninstall that PackageInstallerStatusReceiver heard of. */
data class UninstallResult(@JvmField val packageName: String, @JvmField val success: Boolean)

/** The uninstall outcomes for the screens that started them. */
class UninstallState {
    /**
     * With no replay, a result emitted while nobody collects is dropped. While collectors lag, the
     * extra buffer of 16 lets tryEmit succeed without suspending.
     */
    @JvmField val events = MutableSharedFlow<UninstallResult>(extraBufferCapacity = 16)
}
