/*
 * Pairs a call's coroutine context with the first failure recorded during the call.
 * ScopeContext.check throws CancellationException once that coroutine is cancelled; after release
 * the reference is dropped and check does nothing.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * One Google Play call on its thread (GooglePlaySource.httpScope): the coroutine it runs for and
 * the first failure RateLimitTracker recorded in it.
 */
class ScopeHolder(@JvmField val state: ScopeContext) {
    /**
     * Null until a failure is recorded.
     */
    @JvmField var failure: LookupException? = null
}

/** The coroutine a call runs for: while the call runs, each request first checks it is still active. */
class ScopeContext(context: CoroutineContext) {
    private var context: CoroutineContext? = context

    fun check() {
        context?.ensureActive()
    }

    /** Ends the call: later checks no longer look at the coroutine. */
    fun release() {
        context = null
    }
}
