/*
 * Middle layer of the search response, holding a list of ApkPureSearchItem.
 */
package dev.prinevan.openstore.data.model

data class ApkPureSearchData(val data: List<ApkPureSearchItem>)
