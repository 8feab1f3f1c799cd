/*
 * Performs one XCHG round trip after authentication. A caller's Request is serialized, signed and
 * sent, and the reply is validated and deserialized into the response class given at construction.
 * Both directions use the AuthRandoms from Authenticator: getRandom() goes into the head and must
 * come back unchanged, and getEncryptedRandom() keys both the request hash and the check of the
 * reply's sign. Nonzero error codes in the reply tail become distinct exception types.
 */
package app.client;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.Response;

import app.crypto2.CryptoProvider;

import errors.AccessDeniedException;
import errors.BadRequestException;
import errors.ProtocolException;
import errors.ResponseCodeException;
import errors.SessionExpiredException;
import errors.TimeoutException;

import androidx.annotation.NonNull;

import sdk.exceptions.CardException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;

public class Exchanger<F extends IField, T_RESPONSE extends Response> {
    public static final String TAG = "com.torrovik.asap.client.e";
    public final ExchangeClient<F> exchangeClient;
    public final CryptoProvider signer;
    /**
     * Handed to FieldsDeserializer in parseResponse, so it fixes the concrete type that exchange
     * returns.
     */
    public Class<T_RESPONSE> rspClassType;
    public final Context context;
    final public String requestId;

    public Exchanger(@NonNull Context context, boolean useLastRequestId, Class<T_RESPONSE> rspClassType, CryptoProvider signer, long timeoutMillis) {
        this.context = context;
        // With useLastRequestId the stored id is reused without advancing the counter, so this
        // request repeats the previous id; otherwise a new id is taken and persisted.
        requestId = useLastRequestId ? RequestIdStore.getRequestId(context) : RequestIdStore.nextRequestId(context);
        exchangeClient = new ExchangeClient<>(timeoutMillis);
        this.rspClassType = rspClassType;
        this.signer = signer;
    }

    /**
     * A CardException is turned into a TimeoutException whose message names the configured
     * timeout. A null reply reaches parseResponse and fails there with a ProtocolException.
     */
    @NonNull
    public T_RESPONSE exchange(Request request, Authenticator.AuthRandoms randoms, Transport transport) throws SdkException {
        String xml = buildRequest(request, randoms);
        ResponseWrapper<F> responseWrapper = null;

        try {
            responseWrapper = exchangeClient.exchange(context, xml, transport);
        } catch (CardException ex) {
            String errorMsg = String.format("Exchanger exchange %d timeout!", exchangeClient.getTimeoutMillis());
            DebugLog.verbose(context, TAG, errorMsg);
            throw new TimeoutException(errorMsg, 0);
        }

        return parseResponse(responseWrapper, randoms);
    }

    public final String buildRequest(Request request, Authenticator.AuthRandoms randoms) throws SdkException {
        String random = randoms.getEncryptedRandom();
        // The head carries getRandom(), the value the server must echo back; state XCHG and the id
        // from construction identify the message.
        Head head = new Head("0.2.6:2.1", randoms.getRandom(), ExchangeState.XCHG, requestId);

        FieldsSerializer ser = new FieldsSerializer();
        Body body = new Body<F>(ser.serialize(request));
        Tail tail = new Tail("");

        RequestWrapper wrapper = new RequestWrapper<>(head, body, tail);
        // The hash covers the body XML before the tail sign is set and is keyed with
        // getEncryptedRandom(), the same value verifySign uses on the reply.
        byte[] sign = signer.computeHash(random, wrapper.xmlBody());
        wrapper.getTail().setSign(Hex.toHex(sign));

        return wrapper.toXmlString();
    }

    /**
     * Maps error code 100 to SessionExpiredException, 200 to AccessDeniedException, 400 to
     * BadRequestException and any other nonzero code to ResponseCodeException. Only a reply with
     * code 0, the expected head auth and request id and a valid sign is deserialized.
     */
    @NonNull
    public final T_RESPONSE parseResponse(ResponseWrapper<F> responseWrapper, Authenticator.AuthRandoms randoms) throws SdkException {

        if (responseWrapper == null) {
            throw new ProtocolException("Response is null", 0);
        } else if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new ProtocolException("Response head or tail empty", 0);
        } else if (responseWrapper.getTail().getError() != 0) {
            if (responseWrapper.getTail().getError() == 100) {
                throw new SessionExpiredException(0);
            } else if (responseWrapper.getTail().getError() == 200) {
                throw new AccessDeniedException(0);
            } else if (responseWrapper.getTail().getError() == 400) {
                throw new BadRequestException(0);
            } else {
                throw new ResponseCodeException(String.format("Auth not successful, response code = %d", responseWrapper.getTail().getError()), 0);
            }

        } else if (!randoms.getRandom().equals(responseWrapper.getHead().getAuth())) {
            throw new ProtocolException("EncryptedXchgRandom not equals", 0);

        } else if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new ProtocolException("Ids not equals", 0);
        }
        verifySign(randoms.getEncryptedRandom(), responseWrapper);

        return new FieldsDeserializer().deserialize(responseWrapper, rspClassType);
    }

    public void close() {
        exchangeClient.close();
    }

    /**
     * An empty or missing sign and a sign that fails the keyed check both raise ProtocolException.
     */
    public final void verifySign(String rand, ResponseWrapper<F> response) throws SdkException {
        String responseSign = response.getTail().getSign();
        if (responseSign == null || responseSign.isEmpty()) {
            throw new ProtocolException("Response sign empty", 0);
        }
        if (!signer.verifyHash(rand, response.xmlBody(), responseSign)) {
            throw new ProtocolException("Response sign incorrect", 0);
        }
    }
}
