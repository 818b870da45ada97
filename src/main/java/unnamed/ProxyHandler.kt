/*
 * Runs GET requests on the shared OkHttp client and turns successful responses into text. fetch
 * moves the blocking execute onto the IO dispatcher. readBody then checks the status and reads the
 * body, which also closes it.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Reads web pages with the app's HTTP client. */
class ProxyHandler(private val client: OkHttpClient) {
    /** The response to a GET of [url]; the caller closes it. */
    suspend fun fetch(url: String): Response =
        withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url).get().build()).execute()
        }
}

fun createProxyHandler() = ProxyHandler(AppContext.httpClient.value)

/** The body of a successful response as text; any other status is an error. */
fun Response.readBody(): String {
    // A non-2xx status throws IllegalStateException, with a message such as "404 Not Found".
    if (!isSuccessful) error("$code $message")
    return (body ?: error("Empty HTTP response")).string()
}
