package com.quatetix.gplayapi.data.models

/** Stand-in for gplayapi's result row: the apps of one row of search results. */
data class StreamCluster(val clusterAppList: List<App> = emptyList())

/** A page of search results: its rows, by their id. */
data class SearchBundle(val streamClusters: Map<Int, StreamCluster> = emptyMap())
