/*
 * Runs the AUTH step of the protocol. It takes the InitResult produced by InitExchanger, builds a
 * signed AUTH request, sends it through an ExchangeClient and validates the reply into
 * AuthRandoms. buildRequest and verifySign both key their hash with the random recovered during
 * INIT, which ties request and reply to that session. parseResponse decrypts a new random with the
 * server-side CryptoProvider. The AuthRandoms it returns is what Exchanger and GetDataExchanger
 * use to build and check their own messages.
 */
package app.client;

import android.content.Context;

import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.asn1.x509.TBSCertificate;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.AuthRequest;
import com.torrovik.asap.protocol.AuthResponse;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;
import app.security2.RsaCipher;

import errors.AuthException;
import errors.ResponseCodeException;
import errors.SessionExpiredException;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import sdk.exceptions.CardException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;

public class Authenticator<T extends IField> {
    public static final String TAG = "com.torrovik.asap.client.b";
    /**
     * Passed once to the ExchangeClient in the constructor as the transport timeout for the AUTH
     * round trip.
     */
    public static final long timeoutMillis = 60000;
    public final CryptoProvider signer;
    public final ExchangeClient<T> exchangeClient;
    public final String requestId;
    public final Context context;

    public Authenticator(@NonNull Context context, CryptoProvider signer) {
        this.context = context;
        // Each new Authenticator advances the stored counter, and parseResponse requires the reply
        // to echo this id.
        requestId = RequestIdStore.nextRequestId(context);
        exchangeClient = new ExchangeClient<>(timeoutMillis);
        this.signer = signer;
    }

    /**
     * A CardException from the transport is rethrown as an AuthException that keeps it as cause;
     * other SdkExceptions pass through unchanged.
     */
    @NonNull
    public AuthRandoms exchange(InitExchanger.InitResult initResult, CryptoProvider signingSignatureServer, Transport transport) throws SdkException {
        String xml = buildRequest(initResult);
        DebugLog.debug(context, TAG, "c -> s (AUTH)");
        DebugLog.verbose(context, TAG, xml);

        ResponseWrapper<T> responseWrapper = null;

        try {
            responseWrapper = exchangeClient.exchange(context, xml, transport);
        } catch (CardException ex) {
            DebugLog.verbose(context, TAG, String.format("Authenticator exchange %d timeout!", exchangeClient.getTimeoutMillis()));
            AuthException timeout = new AuthException(String.format("Authenticator exchange %d timeout!", exchangeClient.getTimeoutMillis()), 0);
            timeout.initCause(ex);
            throw timeout;
        }

        DebugLog.debug(context, TAG, "c <- s (AUTH)");
        DebugLog.verbose(context, TAG, responseWrapper == null ? "null" : responseWrapper.toXmlString());

        return parseResponse(responseWrapper, initResult, signingSignatureServer);
    }

    /**
     * The constructor stores its first argument in encryptedRandom and its second in random. For
     * the object built by parseResponse, getRandom() therefore returns the server's encrypted
     * value and getEncryptedRandom() the decrypted one. Exchanger and GetDataExchanger put
     * getRandom() in the head and use getEncryptedRandom() as the hash key.
     */
    public static class AuthRandoms {
        final public String encryptedRandom;
        final public String random;
        public AuthRandoms(final String random, final String encryptedRandom) {
            super();
            this.encryptedRandom = random;
            this.random = encryptedRandom;
        }
        public String getRandom() {
            return random;
        }
        public String getEncryptedRandom() {
            return encryptedRandom;
        }
    }

    public final String buildRequest(InitExchanger.InitResult initResult) throws SdkException {
        String random = initResult.getRandom();

        String encryptedRandom = encryptRandom(initResult);
        // The head carries INIT's encrypted auth random, and parseResponse requires the server to
        // send the same value back in its head.
        Head head = new Head("0.2.6:2.1", initResult.getEncryptedAuthRandom(), ExchangeState.AUTH, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(new AuthRequest(encryptedRandom)));
        Tail tail = new Tail("");

        RequestWrapper wrapper = new RequestWrapper<>(head, body, tail);
        // The hash covers the body XML, is keyed with the INIT random and is computed while the
        // tail sign is still empty; it is then written into the tail as hex.
        byte[] sign = signer.computeHash(random, wrapper.xmlBody());
        wrapper.getTail().setSign(Hex.toHex(sign));

        return wrapper.toXmlString();
    }

    public final String encryptRandom(InitExchanger.InitResult initResult) throws SdkException {
        byte[] rand = Hex.fromHex(initResult.getRandom());
        // Takes the first certificate of the chain in InitResult, which InitExchanger parsed from
        // the server PEM, and reads its subject public key bytes as a PKCS#1 RSAPublicKey.
        TBSCertificate clientCert = initResult.getCertChain().get(0).getTBSCertificate();
        RSAPublicKey pub = null;
        try {
            pub = RSAPublicKey.getInstance(ASN1Primitive.fromByteArray(clientCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
        } catch (IOException e) {
        }
        byte[] encrypted_rand = RsaCipher.decrypt(pub, rand);
        return Hex.toHex(encrypted_rand);
    }

    /**
     * Checks run in a fixed order and the first failure throws: null reply, missing head or tail,
     * nonzero error code (100 becomes SessionExpiredException, any other ResponseCodeException),
     * echo of the encrypted auth random, request id compared ignoring case, then the sign. The
     * body is deserialized only after all of them pass.
     */
    public final AuthRandoms parseResponse(ResponseWrapper<?> response, InitExchanger.InitResult initResult, CryptoProvider signingSignatureServer) throws SdkException {

        if (response == null){
            throw new AuthException("Response is null", 0);
        }else if (response.getHead() == null || response.getTail() == null) {
            throw new AuthException("Response head or tail empty", 0);
        } else if (response.getTail().getError() != 0) {
            if (response.getTail().getError() == 100) {
                throw new SessionExpiredException(0);
            } else {
                throw new ResponseCodeException(String.format("Auth not successful, response code = %d", response.getTail().getError()), 0);
            }
        } else if (!initResult.getEncryptedAuthRandom().equals(response.getHead().getAuth())) {
            throw new AuthException("EncryptedAuthRandom not equals", 0);

        } else if (requestId.compareToIgnoreCase(response.getHead().getId()) != 0) {
            throw new AuthException("Ids not equals", 0);
        }
        verifySign(initResult.getRandom(), response);

        String encRand = new FieldsDeserializer().deserialize(response, AuthResponse.class).getEncryptedXchgRandom();

        if(encRand == null || encRand.isEmpty())
            throw new AuthException("EncryptedXchgRandom is null or empty", 0);

        // encRand is hex, so its bytes are decrypted with signingSignatureServer and the plaintext
        // is re-encoded as hex. AuthRandoms then receives two hex strings.
        String rand = Hex.toHex(signingSignatureServer.decrypt(Hex.fromHex(encRand)));

        return new AuthRandoms(rand, encRand);
    }

    /**
     * Only marks the ExchangeClient as closed.
     */
    public void close() {
        exchangeClient.close();
    }

    /**
     * An absent or empty sign is rejected before signer checks it against the reply body with rand
     * as key; both failures raise AuthException.
     */
    public final void verifySign(String rand, ResponseWrapper<?> response) throws SdkException {
        String responseSign = response.getTail().getSign();
        if (responseSign == null || responseSign.isEmpty()) {
            throw new AuthException("Response sign empty", 0);
        }
        if (!signer.verifyHash(rand, response.xmlBody(), responseSign)) {
            throw new AuthException("Response sign incorrect", 0);
        }
    }
}
