/*
 * Contract for HTTP calls that each return a PlayResponse: GET variants taking parameter maps or a
 * string body, POST variants taking a byte array or a parameter map, and getAuth/postAuth variants
 * that take no header map.
 */
package com.quatetix.gplayapi.network;

import com.quatetix.gplayapi.data.models.PlayResponse;

import java.util.Map;

import kotlinx.coroutines.flow.StateFlow;

public interface IHttpClient {

    PlayResponse get(String url, Map<String, String> params);

    PlayResponse get(String url, Map<String, String> headers, Map<String, String> params);

    PlayResponse get(String url, Map<String, String> headers, String strBody);

    PlayResponse getAuth(String url);

    PlayResponse post(String url, Map<String, String> headers, byte[] request);

    PlayResponse post(String url, Map<String, String> headers, Map<String, String> params);

    PlayResponse postAuth(String url, byte[] request);

    /**
     * A StateFlow always holds a current value, so callers can read it directly or collect its
     * changes.
     */
    StateFlow<Integer> getResponseCode();
}
