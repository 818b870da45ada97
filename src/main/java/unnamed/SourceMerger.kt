package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Collects all Source instances concurrently and, once every source has delivered
 * a value, passes a copy of the latest values to the Collector after each batch of updates.
 */
class SourceMerger(
    private val sources: Array<Source>,
    private val transform: Transformer,
    private val collector: Collector,
    private val context: FlowContext
) {

    suspend fun CoroutineScope.merge() {
        val count = sources.size
        if (count == 0) return

        val currentResults = arrayOfNulls<Any?>(count)
        // This marker separates a source that has not delivered yet from one that delivered null.
        currentResults.fill(UNINITIALIZED)
        val ch = Channel<SourceUpdate>(count)
        val counter = AtomicInteger(count)

        repeat(count) { index ->
            launch {
                sources[index].collectInto(ch, index, counter)
            }
        }

        // Each slot holds the round number, cut to a byte, of its last update.
        val seenArray = ByteArray(count)
        var remainingCount = count
        // Receive round; a source updated twice in one round ends the batch
        var gen = 1

        while (true) {
            var update = ch.receiveCatching().getOrNull() ?: break
            while (true) {
                val key = update.index
                val previous = currentResults[key]
                currentResults[key] = update.value
                if (previous === UNINITIALIZED) remainingCount--
                if (seenArray[key] == gen.toByte()) break

                seenArray[key] = gen.toByte()
                // Updates already buffered are drained without suspending, so a burst leads to at
                // most one collect call.
                update = ch.tryReceive().getOrNull() ?: break
            }

            if (remainingCount == 0) {
                // copyInto throws if this array is shorter than the source count.
                val results = arrayOfNulls<SourceValue>(transform.sources.size)
                @Suppress("UNCHECKED_CAST")
                val latest = currentResults as Array<SourceValue?>
                latest.copyInto(results)
                collector.collect(context, results)
            }

            gen++
        }
    }
}
