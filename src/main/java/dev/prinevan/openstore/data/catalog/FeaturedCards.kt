/*
 * Copies the given cards, then filters them before applying the limit.
 */
package dev.prinevan.openstore.data.catalog

class FeaturedCards<out T : Any>(
    raw: List<T>,
    private val filter: (List<T>) -> Iterable<T>
) {
    val raw: List<T> = raw.toList()

    fun visible(limit: Int = Int.MAX_VALUE): List<T> = filter(raw).take(limit)
}
