/*
 * Loads the featured-app list for one app id from one of two stores through
 * source.guard.getOrLoad, written as a hand-built two-argument suspend lambda. invoke builds a
 * fresh copy with create and starts it. invokeSuspend runs once on entry and, if the loader
 * suspends, once more on resumption, with started telling the two apart. A null list clears the
 * shared succeeded flag and is returned as an empty list.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class StoreQueryCoroutine(
    val source: FeaturedStoreResolver,
    val appId: String,
    val succeeded: AtomicBoolean,
    continuation: Continuation<Any?>?,
    val kind: Byte,
) :
    SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Any kind other than 0 becomes 1, so a copy made with kind 5 queries the second store.
        return StoreQueryCoroutine(
            source,
            appId,
            succeeded,
            completion as Continuation<Any?>,
            (if (kind.toInt() == 0) 0 else 1).toByte(),
        )
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as StoreQueryCoroutine).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val loaded: Any?
        if (started) {
            // resumed with the cached or freshly loaded list
            if (!started) {
                CoroutineError.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            loaded = result.getOrThrow()
        } else {
            result.getOrThrow()
            // Lowercasing with Locale.ROOT keeps keys identical across device locales: kind 0 and
            // appId "Foo" give "fdroid|8|foo".
            val key = (if (kind.toInt() == 0) "fdroid|8|" else "izzy|8|") + appId.lowercase(Locale.ROOT)
            started = true
            loaded = source.guard.getOrLoad(
                key,
                FeaturedQuery(appId, source, null, (if (kind.toInt() == 0) 0 else 1).toByte()),
                this,
            )
            if (loaded === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        val list = loaded as List<*>?
        if (list == null) {
            succeeded.set(false)
        }
        return list ?: emptyList<Any?>()
    }

    var started: Boolean = false

}
