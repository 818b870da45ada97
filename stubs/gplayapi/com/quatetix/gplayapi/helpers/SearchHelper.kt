package com.quatetix.gplayapi.helpers

import com.quatetix.gplayapi.data.models.AuthData
import com.quatetix.gplayapi.data.models.SearchBundle
import com.quatetix.gplayapi.network.IHttpClient

/** Stand-in for gplayapi's search: a query's result rows. */
class SearchHelper(private val authData: AuthData) {
    private lateinit var httpClient: IHttpClient

    fun using(httpClient: IHttpClient): SearchHelper = apply { this.httpClient = httpClient }

    /** The first page of results, or the page at [nextPageUrl] when one is given. */
    fun searchResults(query: String, nextPageUrl: String = ""): SearchBundle =
        httpClient.get(nextPageUrl.ifEmpty { STORE + "search" }, authHeaders(authData), mapOf("q" to query))
            .decode(SearchBundle::class.java, "search")
}
