/*
 * Root of the search JSON, where each app sits at data.data[i].data[j].
 */
package dev.prinevan.openstore.data.model

data class ApkPureSearchResponse(val data: ApkPureSearchData)
