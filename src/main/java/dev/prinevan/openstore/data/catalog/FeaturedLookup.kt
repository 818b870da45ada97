/*
 * Three-state lookup result; through out variance, the Nothing-typed objects fit any
 * FeaturedLookup<T>.
 */
package dev.prinevan.openstore.data.catalog

sealed interface FeaturedLookup<out T> {
    data object Unresolved : FeaturedLookup<Nothing>
    data object Unavailable : FeaturedLookup<Nothing>
    data class Found<T>(val item: T) : FeaturedLookup<T>
}
