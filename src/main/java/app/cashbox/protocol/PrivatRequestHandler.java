/*
 * Connects the cashbox base to request processing. The constructor installs handleRequest as the
 * String-to-bytes converter. handleRequest parses incoming JSON into a PrivateRequest, lets it
 * build its answer with the inherited listener, and appends a zero terminator. For requests that
 * need a card, the busy flag lets only one at a time build an answer; the others reply with
 * request.serialize().
 */
package app.cashbox.protocol;

import android.util.Log;

import com.sdk.common.CashboxSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;
import cashbox.CashboxBase;
import cashbox.Converter;
import com.google.gson.GsonBuilder;
import request.PrivateRequest;

public class PrivatRequestHandler extends CashboxBase {

    public static final byte DEFAULT_FLAG = 0;
    public static final String LOG_TAG = "com.sdk.common.cashbox.privat.g";

    public static PrivateRequest parseRequest(String data) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(PrivateRequest.class, new MessageRegistry());
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create().fromJson(data, PrivateRequest.class);
    }

    public AtomicBoolean busy = new AtomicBoolean(false);

    public PrivatRequestHandler() {
        super.setHandler((Converter<String, byte[]>) this::handleRequest);
    }

    private byte[] handleRequest(String data) {

        PrivateRequest request = null;
        byte[] resultBuffer = null;

        try {
            request = parseRequest(data);

            // Requests that need no card bypass the busy flag entirely. A card request that finds
            // busy already true gets its serialized form as the answer instead of a built one.
            if (!request.requiresCard()) {
                resultBuffer = request.buildRequest(listener);
            } else if (!busy.compareAndSet(false, true)) {
                resultBuffer = request.serialize();
            } else {
                resultBuffer = request.buildRequest(listener);
                busy.set(false);
            }
        } catch (Exception ex) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));

            // If the request was parsed, it is marked as an error, clears busy when it needs a
            // card, and still builds an answer; an exception thrown here reaches the caller.
            if (request != null) {
                request.setError(true);
                if (request.requiresCard()) busy.set(false);
                resultBuffer = request.buildRequest(listener);
            }
        }

        // the answer is terminated with a zero byte
        if (resultBuffer != null) {
            // Example: a 3-byte answer becomes 4 bytes, with 0 as the last byte.
            byte[] result = new byte[resultBuffer.length + 1];
            System.arraycopy(resultBuffer, 0, result, 0, resultBuffer.length);
            result[resultBuffer.length] = DEFAULT_FLAG;
            return result;
        }
        return null;
    }

    /**
     * Reports the PRIVAT protocol entry of CashboxSettings for this handler.
     */
    @Override
    public CashboxSettings.ECRSettings.CashRegisterProtocol getSettings() {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT;
    }
}
