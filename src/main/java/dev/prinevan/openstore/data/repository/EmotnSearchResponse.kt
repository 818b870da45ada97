/*
 * Top-level response whose nullable data field holds the EmotnSearchData list.
 */
package dev.prinevan.openstore.data.repository

data class EmotnSearchResponse(
    val data: EmotnSearchData?
)
