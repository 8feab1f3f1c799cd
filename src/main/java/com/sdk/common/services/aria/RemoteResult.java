package com.sdk.common.services.aria;

/**
 * Outcome of one host call made by NativeRemoteClient: the HTTP status, the transport (curl)
 * error code, 0 when the exchange went through, and the response body.
 */
public class RemoteResult {
    public final int httpCode;
    public final int curlCode;
    public final String body;

    public RemoteResult(int httpCode, int curlCode, String body) {
        this.httpCode = httpCode;
        this.curlCode = curlCode;
        this.body = body;
    }
}
