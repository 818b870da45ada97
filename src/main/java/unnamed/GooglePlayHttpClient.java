/*
 * Serves gplayapi's HTTP needs over OkHttp. Every get, post and auth variant builds an OkHttp
 * Request and passes it to executeRequest. executeRequest checks the rate limit tracker, runs the
 * call synchronously and publishes the status code on responseCode. It then hands the code and the
 * Retry-After header back to the tracker and wraps the body in a PlayResponse. The four public
 * fields are null after the constructor and must be set before the first request, or
 * executeRequest fails with a NullPointerException.
 */
package unnamed;

import android.util.Log;

import com.quatetix.gplayapi.data.models.PlayResponse;
import com.quatetix.gplayapi.network.IHttpClient;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.io.CloseableKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The gplayapi client over OkHttp (the IHttpClient part of the first commit's PlayHttpClient):
 * GooglePlaySource sets the RateLimitTracker, which guards every request, the published
 * response code (responseCode, read as responseCodeView) and the OkHttp client.
 */
public final class GooglePlayHttpClient implements IHttpClient {
    /**
     * Builds the request URL from url plus the map's entries as query parameters, which OkHttp
     * percent-encodes. Parameters already in url are kept and the new ones follow them. A url that
     * is not a valid http or https URL makes HttpUrl.get throw IllegalArgumentException.
     */
    public static HttpUrl buildUrl(String url, Map params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // Keys and values must be Strings, or the cast throws ClassCastException. Parameters are
        // added in the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            builder.addQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        return builder.build();
    }

    /**
     * Consulted before each request and told each response's code.
     */
    public RateLimitTracker rateLimitTracker;
    /**
     * Written by executeRequest, while getResponseCode hands out responseCodeView instead.
     */
    public MutableStateFlow<Integer> responseCode;
    public StateFlow<Integer> responseCodeView;
    public OkHttpClient httpClient;

    public GooglePlayHttpClient() {
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse get(String url, Map headers, Map params) {
        // Null arguments fail here, before any request is built.
        Objects.requireNonNull(url);
        Objects.requireNonNull(headers);
        Objects.requireNonNull(params);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(buildUrl(url, params));
        // Headers.of rejects null or malformed names and values with an exception.
        requestBuilder.headers(Headers.of(headers));
        requestBuilder.get();
        return executeRequest(requestBuilder.build());
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse get(String url, Map headers) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(headers);
        // Delegates with an empty map, so the URL still goes through HttpUrl parsing but gains no
        // parameters.
        return get(url, headers, Collections.emptyMap());
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse getAuth(String url) {
        Objects.requireNonNull(url);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Auth calls send only this fixed User-Agent, not the caller's headers.
        requestBuilder.header("User-Agent", "com.quatetix.store-4.4.2-56");
        requestBuilder.get();
        return executeRequest(requestBuilder.build());
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public StateFlow<Integer> getResponseCode() {
        return this.responseCodeView;
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse post(String url, Map headers, byte[] body) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(headers);
        Objects.requireNonNull(body);
        // The raw bytes are sent as protobuf. postAuth sends its body as JSON instead.
        RequestBody payload = RequestBody.create(body, MediaType.get("application/x-protobuf"));
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(Headers.of(headers));
        // Unlike post with a map, this uses the url as given and does not pass it through
        // buildUrl.
        requestBuilder.method("POST", payload);
        return executeRequest(requestBuilder.build());
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse post(String url, Map headers, Map params) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(headers);
        Objects.requireNonNull(params);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(buildUrl(url, params));
        requestBuilder.headers(Headers.of(headers));
        // The params go into the query string, and the POST body is empty.
        requestBuilder.method("POST", RequestBody.create(new byte[0], null));
        return executeRequest(requestBuilder.build());
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse postAuth(String url, byte[] body) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(body);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", "com.quatetix.store-4.4.2-56");
        // Uses the same fixed User-Agent as getAuth and sends no caller headers.
        requestBuilder.method("POST", RequestBody.create(body, MediaType.get("application/json")));
        Request request = requestBuilder.build();
        return executeRequest(request);
    }

    @Override // com.quatetix.gplayapi.network.IHttpClient
    public PlayResponse get(String url, Map headers, String params) {
        Objects.requireNonNull(url);
        Objects.requireNonNull(headers);
        Objects.requireNonNull(params);
        Request.Builder requestBuilder = new Request.Builder();
        // Params are appended to the URL exactly as given. The caller must supply the separator
        // and any encoding.
        requestBuilder.url(url.concat(params));
        requestBuilder.headers(Headers.of(headers));
        requestBuilder.get();
        return executeRequest(requestBuilder.build());
    }

    // Runs the request, publishing its status code; I/O failures are reported as network errors.
    public PlayResponse executeRequest(Request request) {
        // The rate limit check comes first. If it throws, no request is sent and the published
        // code keeps its old value.
        RateLimitTracker guard = this.rateLimitTracker;
        guard.checkRateLimit();
        MutableStateFlow<Integer> responseCode = this.responseCode;
        // The published code is reset to 0 before the call, so observers never see the previous
        // request's code while this one is in flight.
        responseCode.setValue(0);
        try {
            // execute blocks the calling thread until the response headers arrive.
            Response response = this.httpClient.newCall(request).execute();
            PlayResponse playResponse;
            try {
                int code = response.code();
                // The code is published as soon as the headers arrive, before the body is read.
                responseCode.setValue(code);
                Log.d("GreenLineGooglePlay", "Google Play HTTP " + code);
                String retryAfter = response.header("Retry-After");
                // The guard receives the status code together with the raw Retry-After header
                // value, or null when the header is absent.
                guard.handleHttpError(code, retryAfter);
                boolean successful = response.isSuccessful();
                int statusCode = response.code();
                ResponseBody content = response.body();
                // A missing body becomes an empty array, never null.
                byte[] bytes = content != null ? content.bytes() : new byte[0];
                // The message is empty on success and carries the server's message only on
                // failure.
                String message = response.isSuccessful() ? "" : response.message();
                playResponse = new PlayResponse(null, bytes, null, message, successful, statusCode, 5, null);
                responseCode.setValue(code);
            } catch (Throwable th) {
                // If building the result throws, the response is closed with that throwable
                // attached and the throwable is rethrown. On the normal path the response is
                // closed below.
                CloseableKt.closeFinally(response, th);
                // The rethrow happens inside the outer try, so an IOException from this block
                // still reaches the network-error handling.
                throw th;
            }
            response.close();
            return playResponse;
        } catch (IOException e) {
            // Only IOExceptions become network errors here, and exceptions of other types reach
            // the caller unchanged.
            guard.recordAndThrow(new LookupException(LookupStatus.NETWORK, null, e, 2));
            throw null;
        }
    }
}
