/*
 * Handles the init step of an exchange: checkRequest checks the head, parses and verifies the
 * peer's PEM certificate chain and verifies the tail signature over the hex auth value, then
 * processInit makes a random challenge, encrypts it for the peer and builds a signed XML reply
 * plus an ExchangeSession. The signer and own certificates must be set before either call, and
 * processInit needs the peerCertificates that checkRequest stores. Any SdkException becomes an
 * error reply stored in result, with its code in errorCode, which callers read through getResult
 * and getErrorCode.
 */
package app.auth.session;

import android.util.Log;

import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.InitRequest;
import com.torrovik.asap.protocol.InitResponse;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.Tail;

import androidx.annotation.NonNull;

import app.crypto2.CryptoProvider;
import app.security2.CertificateChains;
import org.bouncycastle.asn1.x509.Certificate;
import sdk.exceptions.ConfigException;
import sdk.exceptions.HardwareException;
import sdk.exceptions.PaperException;
import sdk.exceptions.SdkException;
import util.Hex;
import util.RandomBytes;

import java.util.List;

public class InitHandler extends RequestHandler {
    public static final String TAG = "com.torrovik.asap.server.g";
    /**
     * Zero after success, otherwise the SdkException code of the last failing step.
     */
    public int errorCode = 0;

    /**
     * Holds the last chain that passed parsing and verification, so an identical PEM in a later
     * request skips both steps; reset leaves this cache and cachedPem in place.
     */
    public List<Certificate> cachedCertificates = null;
    public String cachedPem = "";

    /**
     * Signs the auth value in replies, verifies the peer signature and encrypts the challenge;
     * when null, replies carry an empty sign and checkSignature and generateChallenge throw 102.
     */
    public CryptoProvider signer;
    /**
     * Own chain, sent as PEM in every reply; null sends an empty PEM.
     */
    public List<Certificate> certificates;
    /**
     * Filled by checkRequest; its first certificate is used both to verify the request signature
     * and to encrypt the challenge.
     */
    public List<Certificate> peerCertificates;
    public InitResult result;

    public InitHandler() {
        super(0);
    }

    /**
     * Clears per-exchange state only; the PEM cache survives.
     */
    public void reset() {
        errorCode = 0;
        signer = null;
        certificates = null;
        result = null;
        peerCertificates = null;
    }

    public void setSigner(CryptoProvider signer) {
        this.signer = signer;
    }

    public void setCertificates(List<Certificate> certificates) {
        this.certificates = certificates;
    }

    /**
     * Steps run in order and the first SdkException skips the rest, storing an error reply with an
     * empty challenge; on success neither result nor errorCode is touched, so earlier values
     * remain unless reset was called.
     */
    public void checkRequest(RequestWrapper<?> wrapper) {
        try {
            Log.v(TAG, "verifyRequestHead");
            verifyRequestHead(wrapper);
            Log.v(TAG, "getCertsFromInitRequest");
            peerCertificates = getCertificatesFromInit(wrapper);
            Log.v(TAG, "checkSignature");
            checkSignature(wrapper, peerCertificates.get(0));
        } catch (SdkException e) {
            InitResult initResult = new InitResult();
            initResult.response = createInitResponse(wrapper, "", e.getErrorCode());
            result = initResult;
            errorCode = e.getErrorCode();
        }
        Log.v(TAG, "Finish checkRequest");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public InitResult getResult() {
        return result;
    }

    public void processInit(RequestWrapper<?> wrapper) {
        Log.v(TAG, "Start processInit");
        String challengeEncrypted;
        String challenge;
        try {
            String[] challengeData = generateChallenge();
            challenge = challengeData[0];
            challengeEncrypted = challengeData[1];
        } catch (SdkException e) {
            InitResult initResult = new InitResult();
            initResult.response = createInitResponse(wrapper, "", e.getErrorCode());
            errorCode = e.getErrorCode();
            result = initResult;
            return;
        }
        Log.v(TAG, "createInitResponse");
        // Built before the session so the session keeps the exact bytes sent back.
        byte[] initResponse = createInitResponse(wrapper, challengeEncrypted, 0);
        ExchangeSession session = new ExchangeSession(0);
        session.timestamp = System.currentTimeMillis();
        session.body = initResponse;
        session.requestId = wrapper.getHead().getId();
        // Only the encrypted challenge goes into the reply; the session keeps the plain hex value.
        session.token = challenge;
        session.hostDatas = peerCertificates;
        InitResult initResult = new InitResult();
        initResult.challenge = challenge;
        // Despite the field name, this is the encrypted challenge, not a signature.
        initResult.signature = challengeEncrypted;
        initResult.auth = wrapper.getHead().getAuth();
        initResult.response = initResponse;
        initResult.errorCode = 0;
        initResult.session = session;
        result = initResult;
        errorCode = 0;
        Log.v(TAG, "Finish processInit");
    }

    /**
     * Never throws: a failing chain export, signing or XML build each fall back to an empty
     * string, so a failed XML build returns an empty array; for example, with signer and
     * certificates null the reply still carries the given errorCode with empty PEM and sign.
     */
    private byte[] createInitResponse(RequestWrapper<?> wrapper, String challenge, int errorCode) {
        Log.v(TAG, "Start createInitResponse");

        Head head = new Head("0.2.6",
                wrapper.getHead().getAuth(),
                ExchangeState.INIT,
                wrapper.getHead().getId());

        Log.v(TAG, "pemFromCertificates");
        String pem = "";
        try {
            if (certificates != null) {
                pem = CertificateChains.toPemChain(certificates);
            }
        } catch (SdkException e) {
            // pem stays empty on error
        }

        InitResponse response = new InitResponse(pem, challenge);


        Log.v(TAG, "create sign");
        String sign = "";
        try {
            if (signer != null) {
                // Signs the bytes decoded from the request's hex auth field, the same value
                // checkSignature verifies from the peer.
                byte[] authBytes = Hex.fromHex(wrapper.getHead().getAuth());
                byte[] signature = signer.sign(authBytes);
                sign = Hex.toHex(signature);
            }
        } catch (SdkException e) {
            // sign stays empty on error
        }

        ResponseTail tail = new ResponseTail(sign, errorCode, "");

        String data = "";
        try {
            data = wrapper.getResponseWrapper(head, response, tail).toXmlString();
        } catch (SdkException e) {
            // data stays empty on error
        }

        Log.v(TAG, "Finish createInitResponse");
        // getBytes with no argument uses the platform default charset.
        return data.getBytes();
    }

    /**
     * Deserialization failure and PaperException map to 102, HardwareException to 101; the cache
     * is updated only after verifyChain passes, so a rejected chain is never reused.
     */
    @NonNull
    public final List<Certificate> getCertificatesFromInit(@NonNull RequestWrapper<?> wrapper) throws SdkException {
        Log.v(TAG, "Start getCertsFromInitRequest");
        InitRequest request;
        try {
            request = new FieldsDeserializer().deserialize(wrapper, InitRequest.class);
        } catch (SdkException e) {
            throw new SdkException(102);
        }
        String pem = request.getPem();
        List<Certificate> certificates;
        // Reuse the last parsed chain when the same PEM arrives again
        if (!cachedPem.isEmpty() && pem.equals(cachedPem)) {
            // A null cache falls through to a full parse even when the PEM matches.
            if ((certificates = cachedCertificates) != null) {
                return certificates;
            }
        }
        try {
            Log.v(TAG, "certificatesFromPem");
            certificates = CertificateChains.parseChain(pem);
            Log.v(TAG, "checkChainValid");
            CertificateChains.verifyChain(certificates);
            Log.v(TAG, "Finish getCertsFromInitRequest");
            cachedPem = pem;
            cachedCertificates = certificates;
            return certificates;
        } catch (PaperException e) {
            throw new SdkException(102);
        } catch (HardwareException e) {
            throw new SdkException(101);
        }
    }

    @NonNull
    private String[] generateChallenge() throws SdkException {
        // Sixteen random bytes, giving a 32-character hex challenge.
        byte[] bytes = RandomBytes.generateRandomBytes(16);
        String challengeHex = Hex.toHex(bytes);
        try {
            // Any SdkException in this block, including a failed encryption, is rethrown as 102.
            if (signer == null) throw new SdkException(102);
            Certificate clientCertificate = peerCertificates.get(0);
            byte[] challengeEncrypted = signer.encrypt(bytes, clientCertificate);
            String challengeEncryptedHex = Hex.toHex(challengeEncrypted);
            return new String[]{challengeHex, challengeEncryptedHex};
        } catch (SdkException e) {
            throw new SdkException(102);
        }
    }

    /**
     * A missing tail, null or empty sign gives 300, as does a ConfigException from verification;
     * the 102 for a null signer is not a ConfigException, so it passes through unchanged.
     */
    public final void checkSignature(RequestWrapper<?> wrapper, Certificate certificate) throws SdkException {
        Tail tail = wrapper.getTail();
        if (tail == null || tail.getSign() == null || tail.getSign().isEmpty()) {
            throw new SdkException(300);
        }
        try {
            byte[] toSign = Hex.fromHex(wrapper.getHead().getAuth());
            byte[] signature = Hex.fromHex(tail.getSign());
            if (signer == null) throw new SdkException(102);
            Certificate verificationCertificate = certificate;
            signer.verifySignature(toSign, signature, verificationCertificate);
        } catch (ConfigException e) {
            throw new SdkException(300);
        }
    }

    /**
     * On error paths only response is filled and errorCode stays 0, so the handler's getErrorCode
     * is the value to check.
     */
    public class InitResult {
        public int errorCode;
        public byte[] response;
        public String auth;
        public String challenge;
        public String signature;
        public ExchangeSession session;
    }
}
