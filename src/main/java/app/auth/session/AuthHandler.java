package app.auth.session;

import android.util.Log;

import com.torrovik.asap.protocol.AuthRequest;
import com.torrovik.asap.protocol.AuthResponse;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;

import org.bouncycastle.asn1.x509.Certificate;

import java.util.List;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import util.Hex;
import util.RandomBytes;

/**
 * Handles the auth phase of an ASAP exchange. Verifies the signature
 * and control value of an AuthRequest and builds signed auth responses
 * carrying an encrypted random challenge.
 */
public class AuthHandler extends RequestHandler {
    public static final String TAG = "com.torrovik.asap.server.b";

    /**
     * Outcome of an auth step: the response bytes to send back to the
     * host and, after {@link #processAuth}, the challenge values.
     */
    public class AuthResult {
        public byte[] content;
        public String authRandom;
        public String authResponse;
    }

    public CryptoProvider cryptoProvider;
    public AuthResult errorResponse;
    public int errorCode = 0;
    public String signingKey;
    public List<Certificate> keys;

    public AuthHandler() {
        // Both handlers pass the same constructor argument.
        super(0);
    }

    /**
     * Builds a response with status code 100 (continue).
     */
    public byte[] buildContinueResponse(RequestWrapper<?> request) {
        // Carries empty auth data with status 100.
        return buildAuthResponse(request, "", 100);
    }

    /**
     * Resets internal state for a new exchange cycle.
     */
    public void reset() {
        cryptoProvider = null;
        errorResponse = null;
        errorCode = 0;
        signingKey = null;
        keys = null;
    }

    /**
     * Sets the crypto provider used for signatures and encryption.
     */
    public void setCryptoProvider(CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;
    }

    /**
     * Sets the key used for response signatures and
     * control value verification.
     */
    public void setSigningKey(String signingKey) {
        this.signingKey = signingKey;
    }

    /**
     * Sets the keys used for encrypting the auth challenge.
     */
    public void setKeys(List<Certificate> keys) {
        this.keys = keys;
    }

    /**
     * Builds the signed XML response for the auth phase.
     *
     * @param request  the original wrapper from the host
     * @param data     resource data from {@link #generateAuthRandom()}
     * @param errCode  response status code
     * @return raw bytes of the signed XML response
     */
    public final byte[] buildAuthResponse(RequestWrapper<?> request, String data, int errCode) {
        // The head version is fixed at "0.2.6", whatever the request carried. DataHandler echoes
        // the request's version instead.
        Head head = new Head("0.2.6", request.getHead().getAuth(), ExchangeState.AUTH, request.getHead().getId());
        AuthResponse authResponse = new AuthResponse(data);
        ResponseTail responseTail = new ResponseTail("", errCode, "");
        ResponseWrapper response = request.getResponseWrapper(head, authResponse, responseTail);

        // With no provider, the response still goes out with a sign built from an empty byte
        // array. When hashing throws PrinterException, a zero-length array is returned.
        byte[] sign = new byte[0];
        try {
            if (cryptoProvider != null) {
                sign = cryptoProvider.computeHash(signingKey, response.xmlBody());
            }
        } catch (PrinterException e) {
            Log.e(TAG, "computeHash failed", e);
            return new byte[0];
        }
        response.getTail().setSign(Hex.toHex(sign));

        String xml = "";
        try {
            // If serialization fails, xml stays "" and a zero-length array is returned. getBytes
            // uses the platform default charset.
            xml = response.toXmlString();
        } catch (SdkException e) {
        }

        return xml.getBytes();
    }

    /**
     * Generates a random authentication challenge and its encrypted form.
     *
     * @return a two-element array: [0] the raw 16-byte random as hex,
     *         [1] the random encrypted with the first key, as hex,
     *         or empty if encryption is not possible
     */
    public String[] generateAuthRandom() {
        byte[] rand = RandomBytes.generateRandomBytes(16);
        String plainText = Hex.toHex(rand);

        String cipherText = "";
        try {
            if (cryptoProvider != null) {
                // Needs keys to be non-null and non-empty whenever a provider is set. The
                // resulting NullPointerException or IndexOutOfBoundsException is not caught here.
                byte[] encryptedRand = cryptoProvider.encrypt(rand, keys.get(0));
                cipherText = Hex.toHex(encryptedRand);
            }
        } catch (SdkException e) {
        }
        // cipherText stays empty when there is no provider or encryption throws SdkException.
        return new String[]{plainText, cipherText};
    }

    /**
     * Returns the error code from the last failed operation, or 0 if no error.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Validates the request head. If validation fails, an error response
     * with the exception's code is built and recorded.
     *
     * @param request wrapper containing the AuthRequest from the host
     */
    public void handleExchange(RequestWrapper<?> request) {
        try {
            // On success nothing is stored, so errorResponse and errorCode keep whatever the
            // previous step left.
            verifyRequestHead(request);
        } catch (SdkException e) {
            AuthResult authResult = new AuthResult();
            authResult.content = buildAuthResponse(request, "", e.getErrorCode());
            errorResponse = authResult;
            errorCode = e.getErrorCode();
        }
    }

    /**
     * Returns the response stored by the last operation
     * ({@link #handleExchange}, {@link #verifyAuth} or {@link #processAuth}).
     */
    public AuthResult getErrorResponse() {
        return errorResponse;
    }

    /**
     * Verifies the signature and control value of the host's AuthRequest.
     * On failure, an error response with the exception's code is stored.
     *
     * @param request wrapper containing the AuthRequest from the host
     */
    public void verifyAuth(RequestWrapper<?> request) {
        try {
            Log.v(TAG, "checkSignature");
            // The signature is checked before the control value. A missing sign or a mismatch
            // fails with 300.
            checkSignature(request);
            Log.v(TAG, "checkControlValue");
            checkControlValue(request);
        } catch (SdkException e) {
            AuthResult authResult = new AuthResult();
            authResult.content = buildAuthResponse(request, "", e.getErrorCode());
            errorResponse = authResult;
            errorCode = e.getErrorCode();
        }
    }

    /**
     * Verifies the signature on the incoming host request's tail.
     *
     * @param request wrapper to verify
     * @throws SdkException if the signature is missing or invalid
     */
    public final void checkSignature(RequestWrapper<?> request) throws SdkException {

        Tail tail = request.getTail();

        if (tail == null || tail.getSign() == null || tail.getSign().isEmpty())
            throw new SdkException(300);

        // Uses cryptoProvider without a null check, so setCryptoProvider must have been called
        // first.
        if (!cryptoProvider.verifyHash(signingKey, request.xmlBody(), request.getTail().getSign()))
            throw new SdkException("Response sign incorrect", 300);
    }

    /**
     * Decrypts and verifies the control value from the AuthRequest.
     * The encrypted auth random is hex-decoded and decrypted via the
     * crypto provider; its hex form is compared against the stored
     * signing key.
     *
     * @param request wrapper containing the encrypted auth random
     * @throws SdkException if decryption fails, the value is missing,
     *                      or does not match the signing key
     */
    private void checkControlValue(RequestWrapper<?> request) throws SdkException {
        Log.v(TAG, "Start checkControlValue");
        AuthRequest authRequest;
        try {
            // Every control-value failure maps to 201, so the response does not tell them apart.
            authRequest = new FieldsDeserializer().deserialize(request, AuthRequest.class);
        } catch (SdkException e) {
            throw new SdkException(201);
        }
        Log.v(TAG, "after deserialize");
        String controlValue = authRequest.getEncryptedAuthRandom2();
        if (controlValue == null || controlValue.isEmpty()) {
            throw new SdkException(201);
        }
        Log.v(TAG, "decrypt");
        byte[] decryptedControlValue;
        try {
            decryptedControlValue = cryptoProvider.decrypt(Hex.fromHex(controlValue));
        } catch (SdkException e) {
            throw new SdkException(201);
        }

        // Exact string comparison with the hex of the decrypted bytes; signingKey must be
        // non-null.
        if (!signingKey.equals(Hex.toHex(decryptedControlValue))) {
            throw new SdkException(201);
        }
        Log.v(TAG, "Finish checkControlValue");
    }

    /**
     * Generates the auth challenge, builds the signed response XML,
     * and stores it together with the challenge values.
     *
     * @param request wrapper from the host requesting the auth challenge
     */
    public void processAuth(RequestWrapper<?> request) {
        Log.v(TAG, "Start processAuth");
        String[] authRandoms = generateAuthRandom();
        String authRandom = authRandoms[0];
        String encryptedAuthRandom = authRandoms[1];
        // This local shadows the field; the field is reset separately below.
        int errorCode = 0;
        // Sends the encrypted random even when it is empty, still with status 0.
        byte[] content = buildAuthResponse(request, encryptedAuthRandom, errorCode);

        AuthResult authResult = new AuthResult();
        authResult.content = content;
        authResult.authRandom = authRandom;
        authResult.authResponse = encryptedAuthRandom;
        // Replaces any error response stored by an earlier failed check.
        errorResponse = authResult;
        this.errorCode = 0;
        Log.v(TAG, "Finish processAuth");
    }
}
