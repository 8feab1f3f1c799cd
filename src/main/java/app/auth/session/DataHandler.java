package app.auth.session;

import android.content.Context;

import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.SetDataExchangeResponse;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import util.Hex;

/**
 * Handles the data-exchange phase of an ASAP session. In GET mode the
 * responses carry the host data, in SET mode they are empty.
 * <p>
 * Verifies request signatures and builds signed XML responses.
 */
public class DataHandler extends RequestHandler {
    /**
     * Inner, non-static class, so each holder is tied to a DataHandler instance.
     */
    public class ResponseHolder {
        public ResponseWrapper<?> wrapper;

        public ResponseWrapper<?> getWrapper() {
            return wrapper;
        }

        public void setWrapper(ResponseWrapper<?> wrapper) {
            this.wrapper = wrapper;
        }
    }

    public final String tag = DataHandler.class.getCanonicalName();
    public ResponseHolder response;
    public String signingKey;
    public int errorCode = 0;
    public boolean getMode;
    public CryptoProvider cryptoProvider;

    public DataHandler() {
        super(0);
    }

    /**
     * Verifies the signature on the incoming host request's tail.
     *
     * @param request wrapper to verify
     * @throws SdkException if the signature is missing or invalid
     */
    private void checkSignature(RequestWrapper<?> request) throws SdkException {

        Tail tail = request.getTail();

        if (tail == null || tail.getSign() == null || tail.getSign().isEmpty())
            throw new SdkException(300);

        // As in AuthHandler, a wrong signature also uses 300, so missing and wrong signatures
        // look the same to the host.
        if (!cryptoProvider.verifyHash(signingKey, request.xmlBody(), request.getTail().getSign()))
            throw new SdkException(300);
    }

    /**
     * Builds a signed XML response for the data-exchange phase.
     *
     * @param originalRequest  the incoming request wrapper
     * @param hostData         data for a GET response (may be null)
     * @param errCode          the response status code
     * @return a signed response wrapper
     */
    public ResponseWrapper<?> buildResponse(RequestWrapper<?> originalRequest, HostData hostData, int errCode) {

        // Echoes the request's version. getMode is read when the response is built, so changing it
        // later affects only later responses.
        Head dataExchangeHead = new Head(originalRequest.getHead().getVersion(), originalRequest.getHead().getAuth(), getMode ? ExchangeState.GETDATAEXCHANGE : ExchangeState.SETDATAEXCHANGE, originalRequest.getHead().getId());
        ResponseTail dataExchangeTail = new ResponseTail("", errCode, "");
        // In GET mode a null hostData gives a null body, as in every error response. SET mode
        // always carries an empty SetDataExchangeResponse.
        ResponseWrapper dataExchangeWrapper = originalRequest.getResponseWrapper(dataExchangeHead, getMode ?
                hostData == null ? null : new GetDataExchangeResponse(hostData.getAddress(), hostData.getMethod(), hostData.getHeader(), hostData.getDataAsBase64())
                : new SetDataExchangeResponse(), dataExchangeTail);

        // With no provider, or when hashing throws PrinterException, the response is still
        // returned, with a sign built from an empty byte array.
        byte[] sign = new byte[0];
        try {
            if (cryptoProvider != null) {
                sign = cryptoProvider.computeHash(signingKey, dataExchangeWrapper.xmlBody());
            }
        } catch (PrinterException e) {
        }
        dataExchangeWrapper.getTail().setSign(Hex.toHex(sign));
        return dataExchangeWrapper;
    }

    /**
     * Resets all internal state ready for reuse in a new exchange.
     */
    public void reset() {
        // getMode is not cleared and carries over into the next exchange.
        errorCode = 0;
        response = null;
        signingKey = null;
        cryptoProvider = null;
    }

    /**
     * Builds a signed response for the given host data with the current
     * error code and stores it. The context and request id are not used.
     */
    public void storeResponse(Context context, RequestWrapper<?> request, HostData hostData, String requestId) {
        final ResponseHolder holder = new ResponseHolder();
        // Uses the current errorCode, so after a failed check the host data is sent under that
        // failure code.
        holder.setWrapper(buildResponse(request, hostData, errorCode));
        response = holder;
    }

    /**
     * Sets the crypto provider used for computing response signatures.
     *
     * @param cryptoProvider the active provider
     */
    public void setCryptoProvider(CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;
    }

    /**
     * Sets the signing key used for response signatures.
     *
     * @param signingKey the signing key
     */
    public void setSigningKey(String signingKey) {
        this.signingKey = signingKey;
    }

    /**
     * Selects the response mode. When true, the handler returns
     * GetDataExchangeResponse with the given host data.
     * When false, returns an empty SetDataExchangeResponse.
     *
     * @param getMode true for GET operations, false for SET
     */
    public void setGetMode(boolean getMode) {
        this.getMode = getMode;
    }
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Validates the request head using the shared
     * {@link RequestHandler#verifyRequestHead(RequestWrapper)} logic.
     * If validation fails, an error response is built and stored.
     */
    public void handleRequest(RequestWrapper<?> request) {
        try {
            // On success nothing is stored, so response and errorCode keep their previous values.
            verifyRequestHead(request);
        } catch (SdkException e) {
            final ResponseHolder holder = new ResponseHolder();
            holder.setWrapper(buildResponse(request, null, e.getErrorCode()));
            response = holder;
            errorCode = e.getErrorCode();
        }
    }
    public ResponseHolder getResponse() {
        return response;
    }

    /**
     * Verifies the signature on the incoming request. If verification
     * fails, an error response is built and stored.
     */
    public void verifySignature(RequestWrapper<?> request) {
        try {
            checkSignature(request);
        } catch (SdkException e) {
            final ResponseHolder holder = new ResponseHolder();
            holder.setWrapper(buildResponse(request, null, e.getErrorCode()));
            response = holder;
            errorCode = e.getErrorCode();
        }
    }

    public ResponseWrapper<?> buildOkResponse(RequestWrapper<?> originalRequest) {
        // The helpers below differ only in status code; none of them carries host data or updates
        // errorCode or response.
        return buildResponse(originalRequest, null, 200);
    }

    public ResponseWrapper<?> buildBadRequest(RequestWrapper<?> originalRequest) {
        return buildResponse(originalRequest, null, 400);
    }

    public ResponseWrapper<?> buildContinueResponse(RequestWrapper<?> originalRequest) {
        return buildResponse(originalRequest, null, 100);
    }

    public ResponseWrapper<?> buildUnauthorizedResponse(RequestWrapper<?> originalRequest) {
        return buildResponse(originalRequest, null, 401);
    }
}
