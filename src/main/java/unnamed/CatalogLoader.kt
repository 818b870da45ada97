package unnamed

import android.content.Context
import android.view.View
import com.greenline.store.R
import dev.prinevan.openstore.data.catalog.FeaturedCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

suspend fun requestWithTimeout(scope: CoroutineScope, first: String, second: String): Any? {
    // Gives up after 8000 ms.
    return Timeouts.runWithTimeout(TimedRequest(first, second, null, 15), 8000L)
}

suspend fun fetchTvEntry(scope: CoroutineScope, repository: StoreRepository, holder: ItemHolder): Any? {
    // Throws ClassCastException when holder.item is not a CatalogItem.
    val response = repository.api.fetch("tv", (holder.item as CatalogItem).id())
    return response.body()
}

suspend fun fetchItemDetails(scope: CoroutineScope, repository: StoreRepository, item: CatalogItem): Any? {
    return repository.fetchDetails(item)
}

/** Validates the featured catalog, then waits until the next validation is due, forever. */
suspend fun keepValidating(scope: CoroutineScope, validator: CatalogValidator, context: Context): Nothing {
    // Ends only through cancellation or an exception from validate or delay.
    while (true) {
        validator.validate(3)
        // The delay is recomputed on every round.
        delay(FeaturedCatalog.nextValidationDelay(context))
    }
}

/** Starts the remote request and suspends until one of its callbacks resumes the coroutine. */
suspend fun requestRemote(scope: CoroutineScope, client: RemoteClient, items: List<Any?>): Any? {
    return suspendCancellableCoroutine { continuation ->
        val call = client.request(
            items,
            "remote-json",
            RequestOptions.standard,
            ResumingCallback(continuation, 1),
            ResumingListener(continuation),
            ResumingHandler(continuation, 2),
            ResumingObserver(continuation, 2),
        )
        // Cancelling the coroutine also cancels the started call.
        continuation.invokeOnCancellation(CancellingHandler(call, 3))
    }
}

suspend fun collectTo(scope: CoroutineScope, flow: Flow<Any?>, target: z92) {
    flow.collect(tv2(target, 1))
}

suspend fun animateToZero(scope: CoroutineScope, holder: yv, spec: cd) {
    (holder.c as qb).a(0.0f, spec)
}

suspend fun forward(collector: FlowCollector<Any?>, value: Any?) {
    collector.emit(value)
}

/**
 * Asks every source for its entries, at most four at a time, and returns the
 * names of the sources with at least one matching entry. A failed request
 * counts as an empty answer.
 */
suspend fun reachableSourceNames(scope: CoroutineScope, sources: ArrayList<CatalogSource>): List<String> {
    // Caps concurrent fetches at four, however many sources there are.
    val semaphore = Semaphore(4)
    val requests = sources.map { source ->
        scope.async {
            semaphore.withPermit {
                val entries = runCatching {
                    Services.repository().fetchEntries(source.name(), source.url)
                }.getOrDefault(emptyList())
                val name = source.name()
                if (CatalogFilter.matching(source, entries).isEmpty()) null else name
            }
        }
    }
    // awaitAll keeps the order of sources, so the names come back in that order.
    return requests.awaitAll().filterNotNull()
}

/** Runs the recomposer and clears the view's composition context when it still points to it. */
suspend fun runRecomposer(scope: CoroutineScope, recomposer: gd2, view: View) {
    try {
        lr.x(recomposer.t, dd2(2, null, 0))
    } finally {
        // Cleared only when the tag still holds this recomposer, so one set later is kept.
        if (xl3.b(view) === recomposer) {
            view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
        }
    }
}

suspend fun collectInto(scope: CoroutineScope, flow: dy2, state: bp1) {
    flow.collect(a8(state, 5))
}
