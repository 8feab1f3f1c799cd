/*
 * Sends string requests through the native remote client to a base URL captured in
 * applyConnection, logs each request and response, and turns failed results into
 * ConnectionException values. Call applyConnection before sendRequest or downloadFile, because
 * both read baseUrl and context, which stay "" and null until then. The RemoteResult from
 * sendRequest is checked by parseResponse, which either runs a ResponseParser or throws the error
 * built by toError. toError picks a destination-specific CurlError through errorFor, using the
 * Destination each subclass reports, and each CurlError subclass folds its module code into the
 * code string.
 */
package app.service;

import android.content.Context;

import app.data.ConnectionConfig;
import app.error.ModuleCode;
import com.sdk.common.services.aria.NativeRemoteClient;
import com.sdk.common.services.aria.RemoteResult;
import logging.AppLog;
import exceptions.ConnectionException;
import transport.AddressException;
import transport.RequestException;

import javax.net.ssl.HttpsURLConnection;

public abstract class AbstractAriaService extends ConnectionConfig {
    /**
     * Empty until applyConnection stores the address from getAddress; before that the native
     * client is handed an empty base URL.
     */
    public String baseUrl = "";
    /**
     * Set together with baseUrl in applyConnection and passed to both loggers and the native
     * client on every request.
     */
    public Context context;

    @Override
    public void reset() {

    }

    @Override
    public void applyConnection(Context context) throws AddressException {
        // Context is stored first, so it is set even if getAddress then throws AddressException;
        // in that case baseUrl keeps its previous value.
        this.context = context;
        baseUrl = getAddress(context);
    }

    /**
     * The destination reaches the native client as its int code (CA 0, ARIA 1), and the response
     * log is written before the result is returned, whatever it holds.
     */
    public RemoteResult sendRequest(String api, String body, Destination destination) throws RequestException, ConnectionException {
        AppLog.logIfEnabled(HttpLogger.requestLog(baseUrl, api, body, context));
        RemoteResult result = new NativeRemoteClient().request(baseUrl, api, body, destination.code, context);
        AppLog.logIfEnabled(HttpLogger.responseLog(baseUrl, api, result, context));
        return result;
    }

    public <T> T parseResponse(RemoteResult result, ResponseParser<T> parser) throws ConnectionException {
        // Success requires a non-null result with HTTP 200 and curlCode equal to 0; anything else is
        // turned into an exception before parsing.
        if (result == null || result.httpCode != HttpsURLConnection.HTTP_OK || result.curlCode != 0) {
            throw toError(result);
        }
        // The parser receives nothing from result, so any body it reads must already be held by
        // the parser itself; any exception it throws becomes a JSON_SYNTAX ConnectionException
        // inside ResponseParser.parse.
        return parser.parse();
    }

    /**
     * Check order matters: null first, then curlCode, then the HTTP status, then body. A result that passes
     * all of them still maps to CODE_SERVICE_ERROR.
     */
    public final ConnectionException toError(RemoteResult remoteResult) {
        if (remoteResult == null) {
            // A null result is reported with the local no-response code 101, mapped through the
            // subclass's destination.
            return new ConnectionException(errorFor(CurlError.CODE_NO_RESPONSE, getDestination()));
        } else if (remoteResult.curlCode != 0) {
            return new ConnectionException(errorFor(remoteResult.curlCode, getDestination()));
        } else if (remoteResult.httpCode != HttpsURLConnection.HTTP_OK) {
            // Reached only when curlCode is 0; the HTTP status goes in as text, so a 404 reply
            // yields an exception carrying "404".
            return new ConnectionException(sdk.errorcodes.NetworkError.HTTP_ERROR, String.valueOf(remoteResult.httpCode), 0);
        } else if (remoteResult.body == null) {
            return new ConnectionException(sdk.errorcodes.NetworkError.EMPTY_RESPONSE);
        } else {
            return new ConnectionException(errorFor(CurlError.CODE_SERVICE_ERROR, getDestination()));
        }
    }

    /**
     * Each subclass reports the destination that toError uses to choose between AriaError and
     * CaError.
     */
    public abstract Destination getDestination();

    /**
     * Returns null for any destination that is neither ARIA nor CA; with only these two enum
     * constants, a null destination is the only such case.
     */
    public final CurlError errorFor(int remoteErrorCode, Destination destination) {
        if (destination == Destination.ARIA) {
            return new AriaError(remoteErrorCode);
        } else if (destination == Destination.CA) {
            return new CaError(remoteErrorCode);
        } else {
            return null;
        }
    }

    public enum Destination {
        CA(0),
        ARIA(1);

        public final int code;

        Destination(int value) {
            this.code = value;
        }

        /**
         * Builds a new array on each call, in the order CA, ARIA, so a caller changing it does not
         * affect other callers.
         */
        public static Destination[] allDestinations() {
            return new Destination[]{CA, ARIA};
        }
    }

    /**
     * Subclasses implement parseBody; callers use parse, which narrows every failure to one error
     * code.
     */
    public static abstract class ResponseParser<T> {
        public abstract T parseBody();

        public T parse() throws ConnectionException {
            try {
                return parseBody();
            } catch (Exception e) {
                // The caught exception is not attached, so only the JSON_SYNTAX code reaches the
                // caller.
                throw new ConnectionException(sdk.errorcodes.NetworkError.JSON_SYNTAX);
            }
        }
    }

    /**
     * True only for the three values in RetryCodes; any other code, including 0, is not retryable.
     */
    public final boolean isRetryableCode(int code) {
        return code == RetryCodes.HTTP_CODE_60 ||
                code == RetryCodes.HTTP_CODE_58 ||
                code == RetryCodes.HTTP_CODE_35;
    }

    public boolean downloadFile(String api, String path, Destination destination) {
        // Unlike sendRequest, this writes no request or response log and returns only the client's
        // boolean outcome.
        return new NativeRemoteClient().postRequest(baseUrl, api, path, destination.code, context);
    }

    public static class RetryCodes {
        public static final int HTTP_CODE_60 = 60;
        public static final int HTTP_CODE_58 = 58;
        public static final int HTTP_CODE_35 = 35;
    }

    public static class CaError extends CurlError {
        public CaError(int value) {
            super(value);
        }

        @Override
        public String code() {
            // The module code is scaled by 1000 and added to the raw value, so with a module code
            // of 5 a curlCode of 28 yields "5028".
            int serviceOffset = getModuleCode().code * 1000;
            return String.valueOf(getValue() + serviceOffset);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CURL_CA;
        }
    }

    public static class AriaError extends CurlError {
        public AriaError(int value) {
            super(value);
        }

        @Override
        public String code() {
            // Same arithmetic as CaError but with the ARIA module code, so equal raw values from
            // the two destinations give different strings.
            int serviceOffset = getModuleCode().code * 1000;
            return String.valueOf(getValue() + serviceOffset);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CURL_ARIA;
        }
    }

    public static abstract class CurlError implements app.error.ErrorCode {
        /**
         * These two local codes go through the same module offset as values taken from curlCode.
         */
        public static final int CODE_SERVICE_ERROR = 100;
        public static final int CODE_NO_RESPONSE = 101;

        /**
         * Holds either a curlCode from the native client or one of the two local codes; getValue
         * returns it unchanged.
         */
        public final int code;

        public CurlError(int value) {
            code = value;
        }

        @Override
        public int getValue() {
            return code;
        }
    }
}
