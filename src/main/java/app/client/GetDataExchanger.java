/*
 * Runs one GETDATAEXCHANGE round trip. It sends a signed GetDataExchangeRequest that carries no
 * caller data and turns the validated reply into a GetDataExchangeResponse. It uses the
 * AuthRandoms from Authenticator as Exchanger does, but keeps the hash key in a field between
 * building the request and checking the reply. buildRequest must therefore run before
 * parseResponse on the same instance. The reply's head auth value is not compared here.
 */
package app.client;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.GetDataExchangeRequest;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;

import errors.AccessDeniedException;
import errors.ProtocolException;
import errors.ResponseCodeException;
import errors.SessionExpiredException;
import errors.UnauthorizedException;

import androidx.annotation.NonNull;

import sdk.exceptions.CardException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;

public class GetDataExchanger<F extends IField> {
    public static final String TAG = "com.torrovik.asap.client.f";
    public final ExchangeClient<F> exchangeClient;
    public final CryptoProvider signer;
    public final Context context;
    final public String requestId;

    /**
     * Holds the hash key between buildRequest and verifySign; until buildRequest runs it is the
     * empty string.
     */
    public String encryptedRandom = "";

    public GetDataExchanger(@NonNull Context context, CryptoProvider signer, long timeoutMillis) {
        this.context = context;
        requestId = RequestIdStore.nextRequestId(context);
        exchangeClient = new ExchangeClient<>(timeoutMillis);
        this.signer = signer;
    }

    /**
     * A CardException is logged with the timeout and rethrown unchanged, so callers see the
     * transport's own exception.
     */
    @NonNull
    public GetDataExchangeResponse exchange(Authenticator.AuthRandoms randoms, Transport transport) throws SdkException {
        String xml = buildRequest(randoms);
        ResponseWrapper<F> responseWrapper = null;

        try {
            responseWrapper = exchangeClient.exchange(context, xml, transport);
        } catch (CardException ex) {
            DebugLog.verbose(context, TAG, String.format("Exchanger exchange %d timeout!", exchangeClient.getTimeoutMillis()));
            throw ex;
        }

        return parseResponse(responseWrapper);
    }

    public final String buildRequest(Authenticator.AuthRandoms randoms) throws SdkException {
        // The response is signed with the same key as the request, so verifySign needs it too.
        encryptedRandom = randoms.getEncryptedRandom();
        // getRandom() goes in the head with state GETDATAEXCHANGE and the id drawn at
        // construction; the reply must echo the id.
        Head head = new Head("0.2.6:2.1", randoms.getRandom(), ExchangeState.GETDATAEXCHANGE, requestId);

        FieldsSerializer ser = new FieldsSerializer();
        Body body = new Body<F>(ser.serialize(new GetDataExchangeRequest()));
        Tail tail = new Tail("");

        RequestWrapper wrapper = new RequestWrapper<>(head, body, tail);
        // Signs the body XML with the same key just stored in encryptedRandom, so the request hash
        // and the reply check use one value.
        byte[] sign = signer.computeHash(randoms.getEncryptedRandom(), wrapper.xmlBody());
        wrapper.getTail().setSign(Hex.toHex(sign));

        return wrapper.toXmlString();
    }

    /**
     * Error code 100 becomes SessionExpiredException, 200 AccessDeniedException, 401
     * UnauthorizedException and any other nonzero code ResponseCodeException. After the id check
     * and the sign check the body is deserialized.
     */
    @NonNull
    public final GetDataExchangeResponse parseResponse(ResponseWrapper<F> responseWrapper) throws SdkException {

        if (responseWrapper == null) {
            throw new ProtocolException("Response is null", 0);
        } else if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new ProtocolException("Response head or tail empty", 0);
        } else if (responseWrapper.getTail().getError() != 0) {
            if (responseWrapper.getTail().getError() == 100) {
                throw new SessionExpiredException(0);
            } else if (responseWrapper.getTail().getError() == 200) {
                throw new AccessDeniedException(0);
            }else if (responseWrapper.getTail().getError() == 401) {
                throw new UnauthorizedException(0);
            }else {
                throw new ResponseCodeException(String.format("GetDataExchange not successful, response code = %d", responseWrapper.getTail().getError()), 0);
            }
        } else if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new ProtocolException("Ids not equals", 0);
        }
        verifySign(responseWrapper);

        return new FieldsDeserializer().deserialize(responseWrapper, GetDataExchangeResponse.class);
    }

    public void close() {
        exchangeClient.close();
    }

    /**
     * Uses the field set by buildRequest, not a parameter, as the key for checking the reply's
     * sign.
     */
    public final void verifySign(ResponseWrapper<F> response) throws SdkException {
        String responseSign = response.getTail().getSign();
        if (responseSign == null || responseSign.isEmpty()) {
            throw new ProtocolException("Response sign empty", 0);
        }
        if (!signer.verifyHash(encryptedRandom, response.xmlBody(), responseSign)) {
            throw new ProtocolException("Response sign incorrect", 0);
        }
    }
}
