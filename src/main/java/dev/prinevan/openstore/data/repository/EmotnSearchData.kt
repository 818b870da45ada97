/*
 * Wraps the poster list, which may be null, so callers null-check it.
 */
package dev.prinevan.openstore.data.repository

data class EmotnSearchData(
    val list: List<EmotnPosterItem>?
)
