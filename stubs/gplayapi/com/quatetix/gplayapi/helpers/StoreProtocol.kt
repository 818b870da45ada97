package com.quatetix.gplayapi.helpers

import com.google.gson.Gson
import com.quatetix.gplayapi.data.models.AuthData
import com.quatetix.gplayapi.data.models.PlayResponse
import com.quatetix.gplayapi.exceptions.InternalException

/**
 * How these stand-in helpers talk to the store (stubs/servers/stubs/GooglePlayStub.java answers
 * it): each request carries the session's token as "Authorization: Bearer <token>"; answers are
 * JSON. GET search?q=<query> gives a SearchBundle, GET details?doc=<package> an App (404: no such
 * app), POST purchase?doc=<package>&vc=<versionCode>&ot=<offerType> the PlayFiles to download
 * (402: not purchased).
 */
internal const val STORE = "https://android.clients.google.com/fdfe/"

internal val gson = Gson()

/**
 * Only this header is sent; gplayapi also sends the device's headers.
 */
internal fun authHeaders(authData: AuthData) = mapOf("Authorization" to "Bearer " + authData.authToken)

/** The answer's JSON as [type]; a failed answer throws. */
internal fun <T> PlayResponse.decode(type: Class<T>, what: String): T {
    if (!isSuccessful) throw InternalException("$what: HTTP $code $errorString")
    // Parsed as JSON, where gplayapi parses the store's protobuf answers.
    return gson.fromJson(String(responseBytes, Charsets.UTF_8), type)
}
