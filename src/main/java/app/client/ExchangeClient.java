/*
 * Wraps one Transport round trip. The request XML is sent as UTF-8 bytes with the timeout fixed at
 * construction, and any returned bytes are parsed into a ResponseWrapper whose protocol version is
 * checked before it is returned.
 */
package app.client;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.ResponseWrapper;

import sdk.exceptions.SdkException;

import util.VersionUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ExchangeClient<T extends IField> {
    public static final String TAG = "com.torrovik.asap.client.i";
    public final long timeoutMillis;
    public boolean closed = false;

    public ExchangeClient(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public ResponseWrapper<T> exchange(Context context, String requestXml, Transport transport) throws SdkException {
        byte[] result = transport.exchange(context, requestXml.getBytes(StandardCharsets.UTF_8), timeoutMillis);
        return parseResponse(result);
    }

    /**
     * A null result gives a null wrapper rather than an exception, so callers must reject it
     * themselves. Example: head version "0.2.6:2.1" splits into two parts, and "2.1" must appear
     * in AsapClient.SUPPORTED_VERSIONS. A version with no colon, or with more than one, splits
     * into a count other than two and skips the check.
     */
    public final ResponseWrapper<T> parseResponse(byte[] result) throws SdkException {
        ResponseWrapper<T> responseWrapper = null;
        if (result != null) {
            responseWrapper = ResponseWrapper.fromResult(result);

            String version = responseWrapper.getHead().getVersion();
            String[] arr = version.split(":");

            String presentedVersion = arr.length < 2 ? "none" : arr[1];

            // the part after ':' in the server version must be one of the supported versions
            if (arr.length == 2 && !VersionUtil.containsString(AsapClient.SUPPORTED_VERSIONS, presentedVersion))
                throw new SdkException("No support version ASAP server, required: " + Arrays.asList(AsapClient.SUPPORTED_VERSIONS) +
                        " presented: " + presentedVersion, 0);
        }
        return responseWrapper;
    }

    public void close() {
        closed = true;
    }
}
