package com.quatetix.gplayapi.helpers

import com.quatetix.gplayapi.data.models.AuthData
import com.quatetix.gplayapi.data.models.PlayFile
import com.quatetix.gplayapi.exceptions.InternalException
import com.quatetix.gplayapi.network.IHttpClient

/** Stand-in for gplayapi's purchase: the files to download for one version of an app. */
class PurchaseHelper(private val authData: AuthData) {
    private lateinit var httpClient: IHttpClient

    fun using(httpClient: IHttpClient): PurchaseHelper = apply { this.httpClient = httpClient }

    /** The app's files; a paid app the account has not bought throws AppNotPurchased. */
    fun purchase(packageName: String, versionCode: Long, offerType: Int): List<PlayFile> {
        val response = httpClient.post(
            STORE + "purchase",
            authHeaders(authData),
            mapOf("doc" to packageName, "vc" to versionCode.toString(), "ot" to offerType.toString()),
        )
        if (response.code == 402) throw InternalException.AppNotPurchased()
        // The files come straight from the purchase answer; gplayapi gets them by a further
        // delivery request.
        return response.decode(Array<PlayFile>::class.java, "purchase").toList()
    }
}
