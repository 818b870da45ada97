package com.quatetix.gplayapi.helpers

import com.quatetix.gplayapi.data.models.App
import com.quatetix.gplayapi.data.models.AuthData
import com.quatetix.gplayapi.network.IHttpClient

/** Stand-in for gplayapi's details: one app by its package name. */
class AppDetailsHelper(private val authData: AuthData) {
    private lateinit var httpClient: IHttpClient

    fun using(httpClient: IHttpClient): AppDetailsHelper = apply { this.httpClient = httpClient }

    /** The app's details; for a package the store doesn't have, an app with a blank package name. */
    fun getAppByPackageName(packageName: String): App {
        val response = httpClient.get(STORE + "details", authHeaders(authData), mapOf("doc" to packageName))
        if (response.code == 404) return App()
        return response.decode(App::class.java, "details")
    }
}
