/*
 * Paces coroutine work in two ways. CatalogRefreshLoop drains a channel and spaces hand-overs to
 * its consumer by elapsed-time arithmetic. seekToTarget updates a state's target and reads a
 * pending value under its mutex. When the fraction is still below 1, it also prepares an animation
 * for the remaining part before running the final calls.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Hands the lists received from [source] to [target], at most once per second.
 * When a newer list is already queued after the wait, that one is passed on instead.
 */
class CatalogRefreshLoop(
    private val source: ReceiveChannel<List<Any?>>,
    private val target: ListConsumer,
) {
    suspend fun run(scope: CoroutineScope) {
        // Null until the first hand-over, so the first list is passed on without any wait.
        var refreshStartedAt: Long? = null
        for (received in source) {
            if (refreshStartedAt != null) {
                // Keep at least 1000 ms between two hand-overs.
                var nextDelayMs = 1000L - (System.nanoTime() - refreshStartedAt) / 1000000L
                // Clamps the wait at zero: if 1300 ms have passed, 1000 - 1300 = -300 becomes 0.
                if (nextDelayMs < 0L) {
                    nextDelayMs = 0L
                }
                delay(nextDelayMs)
            }
            // Takes at most one newer queued list; any further queued lists are handled in later
            // loop turns.
            val list = source.tryReceive().getOrNull() ?: received
            coroutineContext.ensureActive()
            target.accept(list)
            // The time is taken after accept returns, so the gap counts from the end of the
            // previous hand-over.
            refreshStartedAt = System.nanoTime()
        }
    }
}

/**
 * Moves [state] to [targetState]; when the seek has not reached the end yet,
 * an animation towards the end is set up before it is run.
 */
suspend fun seekToTarget(state: sp2, targetState: Any, transition: e93) {
    val currentState = state.b.value
    if (targetState != currentState) {
        state.E()
        state.J(0.0f)
        transition.p(targetState)
        transition.n(0L)
        state.x(currentState)
        state.b.value = targetState
    }
    val mutex = state.j
    mutex.h()
    val pendingTarget = try {
        state.d
    } finally {
        mutex.k(null)
    }
    if (targetState != pendingTarget) {
        if (state.l == Long.MIN_VALUE) {
            vi1.l(coroutineContext).n(state.o)
        } else {
            state.C()
        }
        state.L()
    }
    // Returns early, skipping both the animation setup and the final calls below.
    if (state.c.value == targetState) {
        return
    }
    val fraction = state.h
    if (fraction.g() < 1.0f) {
        var animation = state.n
        if (animation == null || animation.b != null) {
            var velocity = sp2.r
            if (animation != null) {
                val spec = animation.b
                if (spec != null) {
                    velocity = spec.g(animation.a, animation.e, sp2.s, animation.f ?: velocity) as ed
                } else if (animation.a != 0L) {
                    val duration = animation.g
                    // Long.MIN_VALUE is treated as unset and falls back to state.f; dividing by
                    // 1E9 turns 500000000 into 0.5.
                    val durationSeconds = (if (duration == Long.MIN_VALUE) state.f else duration) / 1E9f
                    if (!(durationSeconds <= 0.0f)) {
                        // For 0.5 the velocity becomes 2.0; a value of zero or below keeps sp2.r.
                        velocity = ed(1.0f / durationSeconds)
                    }
                }
            }
            if (animation == null) {
                animation = lp2()
            }
            val start = animation.e
            animation.b = null
            animation.c = false
            animation.d = fraction.g()
            start.e(0, fraction.g())
            val totalDuration = state.f
            animation.g = totalDuration
            animation.a = 0L
            animation.f = velocity
            // Length of the remaining part: a fraction of 0.25 with state.f of 400 gives
            // round(0.75 × 400) = 300.
            animation.h = ((1.0 - fraction.g()) * totalDuration).roundToLong()
            state.n = animation
        }
    }
    state.G()
    state.x(targetState)
    state.K()
    state.J(0.0f)
}
