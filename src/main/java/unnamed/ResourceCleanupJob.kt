/*
 * When enabled, runs a session on the owner's channel. The finally block then releases the retry
 * policy, clears pending names, marks the session idle and sets the session state to false, even
 * if the run throws.
 */
package unnamed

import java.util.LinkedHashSet

internal class ResourceCleanupJob(
    private val enabled: Boolean,
    private val owner: CoroutineOwner,
    private val sessionState: MutableStateRef<Boolean>,
) {
    suspend fun run(scope: EffectScope) {
        // When disabled, no session is created and sessionState is left untouched.
        if (!enabled) return

        val session = Session()
        session.node = NodeHandle(scope, 6)
        session.stateHandle = SessionStateHandle(sessionState, 11)
        session.pending = linkedSetOf<String>()
        session.idle = true
        session.releaser = RetryPolicy(1)
        try {
            ChannelOps.run(owner.channel, SessionAction(session, 2))
        } finally {
            (session.releaser as Releasable).release()
            (session.pending as LinkedHashSet<*>).clear()
            session.idle = true
            (session.stateHandle as SessionStateHandle).set(false)
        }
    }
}
