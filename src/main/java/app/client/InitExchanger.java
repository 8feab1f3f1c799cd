/*
 * Opens a session with the INIT step. The client sends a fresh random signed with its own key
 * together with its certificate chain as PEM. The server answers with its own chain, a signed auth
 * value and an encrypted random. parseResponse checks the reply, verifies the server chain and the
 * signature made with its first certificate, then decrypts the random with the client's
 * CryptoProvider. The resulting InitResult is the input to Authenticator, and sending is retried
 * on transport failure up to a fixed budget.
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
import com.torrovik.asap.protocol.InitRequest;
import com.torrovik.asap.protocol.InitResponse;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;
import app.security2.CertificateChains;

import org.bouncycastle.asn1.x509.Certificate;

import errors.InvalidResponseException;
import errors.NullResponseException;
import errors.ResponseCodeException;

import androidx.annotation.NonNull;

import java.util.List;

import sdk.exceptions.CardException;
import sdk.exceptions.HardwareException;
import sdk.exceptions.PaperException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;
import util.RandomBytes;

public class InitExchanger<T extends IField> {
    public static final String TAG = "com.torrovik.asap.client.h";
    /**
     * Each attempt uses this as its transport timeout, and MAX_TIMEOUT_MS caps the sum of those
     * per-attempt timeouts as counted in exchange.
     */
    public static final long INITIAL_TIMEOUT_MS = 2000;
    public static final long MAX_TIMEOUT_MS = 60000;
    public final Context context;
    public final String requestId;
    public ExchangeClient<T> exchangeClient;

    public InitExchanger(@NonNull Context context) {
        this.context = context;
        requestId = RequestIdStore.nextRequestId(context);
        exchangeClient = new ExchangeClient<>(INITIAL_TIMEOUT_MS);
    }

    @NonNull
    public InitResult exchange(List<Certificate> clientCertChain, CryptoProvider cryptoProvider, Transport transport) throws SdkException {
        String xml = buildRequest(clientCertChain, cryptoProvider);
        DebugLog.debug(context, TAG, "c -> s (INIT)");
        DebugLog.verbose(context, TAG, xml);

        ResponseWrapper<T> responseWrapper = null;
        boolean exit = false;
        // This counter only tracks the budget, while ExchangeClient keeps its fixed 2000 ms
        // timeout. Example: each failed attempt adds 2000, and the 30th failure brings the count
        // to 60000 and sets exit, so at most 30 attempts are made.
        long timeoutMillis = 0;
        // retry with the short timeout until MAX_TIMEOUT_MS has been spent in total
        while (!exit) {
            timeoutMillis += INITIAL_TIMEOUT_MS;
            try {
                responseWrapper = exchangeClient.exchange(context, xml, transport);
                // Success leaves exit false; an SdkException other than CardException escapes the
                // loop at once.
                break;
            } catch (CardException ex) {
                if (timeoutMillis >= MAX_TIMEOUT_MS) {
                    exit = true;
                }
            }
        }

        DebugLog.debug(context, TAG, "c <- s (INIT)");
        DebugLog.verbose(context, TAG, responseWrapper == null ? "responseWrapper: null" : "responseWrapper: " + responseWrapper.toXmlString());
        // exit is true only when every attempt failed. responseWrapper is then still null, and a
        // new CardException replaces the transport's exception.
        if (exit) {
            DebugLog.verbose(context, TAG, String.format("Initializer exchange %d timeout!", MAX_TIMEOUT_MS));
            throw new CardException(0);
        }

        return parseResponse(responseWrapper, cryptoProvider);
    }

    public final String buildRequest(List<Certificate> clientCertChain, CryptoProvider cryptoProvider) throws SdkException {
        // The 16 bytes become a 32-character hex string in the head. The tail holds the provider's
        // signature over the raw bytes, not over the XML.
        byte[] randBytes = RandomBytes.generateRandomBytes(16);
        String random = Hex.toHex(randBytes);
        String pem = CertificateChains.toPemChain(clientCertChain);
        Head head = new Head("0.2.6:2.1", random, ExchangeState.INIT, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(new InitRequest(pem)));
        Tail tail = new Tail(Hex.toHex(cryptoProvider.sign(randBytes)));

        RequestWrapper wrapper = new RequestWrapper<>(head, body, tail);

        return wrapper.toXmlString();
    }

    /**
     * Any nonzero error code becomes ResponseCodeException, with no special session codes. The
     * server chain is parsed and verified before its first certificate checks the sign, and only
     * then is the auth random decrypted.
     */
    public final InitResult parseResponse(ResponseWrapper<T> response, CryptoProvider cryptoProvider) throws SdkException {
        if (response == null) {
            throw new NullResponseException("Response is null", 0);
        } else if (response.getHead() == null || response.getTail() == null) {
            throw new InvalidResponseException("Response head or tail empty", 0);
        } else if (response.getTail().getError() != 0) {
            throw new ResponseCodeException(String.format("Init not successful, response code = %d", response.getTail().getError()), 0);
        } else if (requestId.compareToIgnoreCase(response.getHead().getId()) != 0) {
            throw new InvalidResponseException("Ids not equals", 0);
        }

        InitResponse init = new FieldsDeserializer().deserialize(response, InitResponse.class);

        List<Certificate> certChain = parseCertChain(init.getPem());
        verifySign(response, cryptoProvider, certChain.get(0));

        String encryptedAuthRandom = init.getEncryptedAuthRandom();
        if(encryptedAuthRandom == null || encryptedAuthRandom.isEmpty())
            throw new InvalidResponseException("EncryptedAuthRandom is null or empty", 0);

        // The server's encrypted value is decrypted with the client's own provider. Both the hex
        // plaintext and the original hex string go into InitResult.
        String random = Hex.toHex(cryptoProvider.decrypt(Hex.fromHex(encryptedAuthRandom)));
        String version = response.getHead().getVersion();

        return new InitResult(version,random, encryptedAuthRandom, certChain);
    }

    public void close() {
        exchangeClient.close();
    }

    public final void verifySign(ResponseWrapper<T> response, CryptoProvider cryptoProvider, Certificate serverCert) throws SdkException {
        String responseSign = response.getTail().getSign();
        // Checks the signature over the decoded head auth bytes, not over the body. Any
        // SdkException from the provider becomes InvalidResponseException with a fixed message.
        String responseRand = response.getHead().getAuth();
        if (responseSign == null || responseSign.isEmpty() || responseRand == null || responseRand.isEmpty()) {
            throw new InvalidResponseException("Response sign or auth empty", 0);
        }
        try {
            cryptoProvider.verifySignature(Hex.fromHex(responseRand), Hex.fromHex(responseSign), serverCert);
        }
        catch (SdkException ex) {
            throw new InvalidResponseException("Response sign incorrect", 0);
        }
    }

    /**
     * Parsing and chain verification share one try block. A PaperException from either becomes
     * "chain incomplete", a HardwareException from either "chain incorrect", and other exception
     * types pass through.
     */
    public final List<Certificate> parseCertChain(String pem) throws SdkException {
        if(pem == null || pem.isEmpty())
            throw new PaperException("Server pem is null or empty", 0);

        List<Certificate> certChain;

        try {
            certChain = CertificateChains.parseChain(pem);
            CertificateChains.verifyChain(certChain);
        } catch (PaperException cnfex) {
            throw new PaperException("Server certificate chain incomplete", 0);
        } catch (HardwareException ex) {
            throw new HardwareException("Server certificate chain incorrect", 0);
        }

        return certChain;
    }

    /**
     * getEncryptedAuthRandom() returns the value the server sent, which Authenticator puts in its
     * head. getRandom() returns the decrypted hex that keys Authenticator's hashes, and certChain
     * is the verified server chain.
     */
    public static class InitResult {
        final public String encryptedRandom;
        final public String random;
        public final List<Certificate> certChain;
        public final String version;

        public InitResult(final String version, final String random, final String encryptedRandom, List<Certificate> certChain) {
            super();
            this.version = version;
            this.encryptedRandom = encryptedRandom;
            this.random = random;
            this.certChain = certChain;
        }

        public String getEncryptedAuthRandom() {
            return encryptedRandom;
        }

        public String getRandom() {
            return random;
        }

        public List<Certificate> getCertChain() {
            return certChain;
        }

        public String getVersion() {
            return version;
        }
    }
}
