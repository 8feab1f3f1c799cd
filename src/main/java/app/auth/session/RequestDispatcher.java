/*
 * Routes incoming protocol requests to per-stage handlers and keeps the session state that links
 * the stages together. enqueue posts each distinct message onto one background HandlerThread,
 * where dispatch picks a handler from the request head's state. A successful INIT fills
 * authToSession and sessions. A successful AUTH adds entries to exchangeSessions and
 * exchangeToAuth, keyed by the auth value it hands out. XCHG, GETDATAEXCHANGE and SETDATAEXCHANGE
 * look up a request's auth in those last two maps. The handler objects are reused, so each handler
 * method resets its handler and reloads the crypto provider and keys before use. transport must be
 * set before any request is dispatched.
 */
package app.auth.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torrovik.asap.DefaultAndroidTransport;
import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.SetDataExchangeRequest;

import app.crypto2.CryptoProvider;
import app.crypto2.Sha1RsaProvider;
import app.security2.CertificateChains;
import app.security2.RsaCipher;

import org.bouncycastle.asn1.x509.Certificate;

import androidx.annotation.NonNull;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import sdk.exceptions.PasswordException;
import sdk.exceptions.HardwareException;
import sdk.exceptions.SdkException;

import util.Hex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RequestDispatcher {

    // 8 hours
    public static final long SESSION_TIMEOUT_MS = 28800000L;
    public static final long CACHE_TIMEOUT_MS = 28800000L;
    /**
     * Created lazily by getInstance. reset and clearCaches empty its maps but keep the object
     * itself.
     */
    public static RequestDispatcher instance;
    /**
     * Started in the constructor. enqueue posts every accepted message to its looper, so queued
     * dispatches run one at a time in posting order.
     */
    public final HandlerThread queueThread = new HandlerThread("queue_snc");
    /**
     * Maps the auth value returned by a successful INIT (result.auth) to the signature that keys
     * sessions. This is the first of the two hops that hasInitSession follows.
     */
    public final HashMap<String, String> authToSession;
    /**
     * Keyed by the INIT signature. Each entry carries the INIT timestamp checked by isRecentAuth
     * and, once AUTH succeeds, the timeout checked by isSessionValid.
     */
    public final HashMap<String, ExchangeSession> sessions;
    /**
     * Keyed by the authResponse from a successful AUTH. It points at the very ExchangeSession
     * object held in sessions, so a change made through either map is seen through both.
     */
    public final HashMap<String, ExchangeSession> exchangeSessions;
    /**
     * Written in the same step as exchangeSessions. It maps that authResponse back to the sessions
     * key, so later stages can run isRecentAuth and isSessionValid on it.
     */
    public final HashMap<String, String> exchangeToAuth;

    /**
     * Read and written only under lock by disable, enable, isRunning and attachProcessor.
     */
    public boolean enabled = true;
    public final Object lock = new Object();

    public final InitHandler initExchange;
    public final AuthHandler authExchange;
    public final ServerExchange serverExchange;
    public final DataHandler dataExchange;
    /**
     * Certificate chain from setCertificateChain. It is handed to the init handler as certificates
     * and to the auth handler as keys. reset empties this list in place rather than dropping the
     * reference.
     */
    public List<Certificate> responseFields;
    /**
     * Set by setServerKey and cleared by setCryptoProvider, so it holds a key only while
     * cryptoProvider was built from it.
     */
    public RSAPrivateKey serverCertificate;
    /**
     * Loaded into the handlers before each use, because ServerExchange.reset clears its provider.
     */
    public CryptoProvider cryptoProvider;
    public Transport transport;
    public ProtocolApi processor;
    public String merchantId;
    public String merchantKey;
    /**
     * When null, GETDATAEXCHANGE and SETDATAEXCHANGE get the unauthorized response. When its
     * pending request is set, XCHG is refused, and when it is not set, GETDATAEXCHANGE is refused.
     */
    public ExchangeWaiter hostClient;
    /**
     * Hex keys of messages posted but not yet finished. Every access synchronizes on the set
     * itself, since enqueue adds from the caller's thread while removal runs on queueThread.
     */
    public HashSet<String> pendingRequests;

    /**
     * The Context is not kept. Starting queueThread here gives it a looper before enqueue asks for
     * one.
     */
    public RequestDispatcher(Context context) {
        this.authToSession = new HashMap<>();
        this.sessions = new HashMap<>();
        this.exchangeSessions = new HashMap<>();
        this.exchangeToAuth = new HashMap<>();
        this.initExchange = new InitHandler();
        this.authExchange = new AuthHandler();
        this.serverExchange = new ServerExchange();
        this.enabled = true;
        this.dataExchange = new DataHandler();
        this.pendingRequests = new HashSet<>();
        this.queueThread.start();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, ignoring the
     * Context passed on later calls.
     */
    public static RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new RequestDispatcher(context);
        }

        return instance;
    }

    /**
     * Drops all sessions and pending keys through clearCaches, then empties the certificate list.
     * The crypto provider, transport, merchant data and processor are left in place.
     */
    public void reset() {
        this.clearCaches();
        if (this.responseFields != null) {
            this.responseFields.clear();
        }

    }

    /**
     * An AUTH request must first pass handleExchange with the certificate chain loaded. Its head
     * auth is then used directly as a sessions key, meaning the signature from INIT. If that INIT
     * session is missing or older than SESSION_TIMEOUT_MS, a continue response is sent. Otherwise
     * the request is verified against that session's host data and token, and then either replayed
     * or processed.
     */
    public final void handleAuth(Context context, RequestWrapper<?> request) {
        // The auth handler is shared across requests, so its state is cleared and its provider and
        // keys are reloaded before each use.
        this.authExchange.reset();
        this.authExchange.setCryptoProvider(this.cryptoProvider);
        this.authExchange.setKeys(this.responseFields);
        this.authExchange.handleExchange(request);
        String session;
        if (this.authExchange.getErrorCode() != 0) {
            AuthHandler.AuthResult errorResponse = this.authExchange.getErrorResponse();
            this.transport.send(context, errorResponse.content);
        } else {
            session = request.getHead().getAuth();
            if (!this.isRecentAuth(session)) {
                this.transport.send(context, this.authExchange.buildContinueResponse(request));
            } else {
                // isRecentAuth has just found this key, so exchangeSession is non-null here.
                ExchangeSession exchangeSession = this.sessions.get(session);
                this.authExchange.setKeys(exchangeSession.getHostDatas());
                this.authExchange.setSigningKey(exchangeSession.getToken());
                this.authExchange.verifyAuth(request);
                AuthHandler.AuthResult result;
                if (this.authExchange.getErrorCode() != 0) {
                    result = this.authExchange.getErrorResponse();
                    this.transport.send(context, result.content);
                } else {
                    // A repeat of the last processed id within the AUTH timeout gets the stored
                    // body again instead of a second processAuth. The comparison ignores case, so
                    // an id of ab12 matches AB12.
                    if (this.isSessionValid(session) && request.getHead().getId().compareToIgnoreCase(exchangeSession.getHeader()) == 0) {
                        this.transport.send(context, exchangeSession.getResponseBody());
                    } else {
                        this.authExchange.processAuth(request);
                        result = this.authExchange.getErrorResponse();
                        if (this.authExchange.getErrorCode() == 0) {
                            // The stored body, time and id feed the replay check above. The new
                            // token replaces the one just used for verification, and XCHG and the
                            // data stages later use it as their signing key.
                            exchangeSession.setResponseBody(result.content);
                            exchangeSession.setTimeout(System.currentTimeMillis());
                            exchangeSession.setHeader(request.getHead().getId());
                            exchangeSession.setToken(result.authRandom);
                            // Both maps receive the same authResponse key, which the later stages
                            // get back as their head auth.
                            this.exchangeSessions.put(result.authResponse, exchangeSession);
                            this.exchangeToAuth.put(result.authResponse, session);
                        }

                        this.transport.send(context, result.content);
                    }
                }
            }
        }
    }

    /**
     * Duplicates are judged only by the hex of msgBuffer; request itself is not compared. The key
     * is removed once dispatch has run, whether it returned or threw.
     */
    public void enqueue(final Context context, final byte[] msgBuffer, RequestWrapper<?> request) throws SdkException {
        final String requestKey = Hex.toHex(msgBuffer);
        // A message that is already waiting in the queue is not queued again.
        boolean added;
        synchronized (this.pendingRequests) {
            added = this.pendingRequests.add(requestKey);
        }
        // A duplicate that arrives after the first copy has finished is queued again, because its
        // key has been removed by then.
        if (added) {
            (new Handler(this.queueThread.getLooper())).post(() -> {
                try {
                    RequestDispatcher.this.dispatch(context, request);
                } catch (SdkException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (RequestDispatcher.this.pendingRequests) {
                        RequestDispatcher.this.pendingRequests.remove(requestKey);
                    }
                }

            });
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setCryptoProvider(@NonNull CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;
        this.serverCertificate = null;
    }

    /**
     * If parsing throws PasswordException, neither serverCertificate nor cryptoProvider is
     * changed. The parsed key is wrapped in a Sha1RsaProvider.
     */
    public void setServerKey(@NonNull String serverKey) throws PasswordException {
        this.serverCertificate = RsaCipher.parsePublicKey(serverKey);
        this.cryptoProvider = new Sha1RsaProvider(this.serverCertificate, 0);
    }

    /**
     * On HardwareException the previous chain stays in place.
     */
    public void setCertificateChain(@NonNull String serverKey) throws HardwareException {
        this.responseFields = CertificateChains.parseChain(serverKey);
    }

    public void setMerchantCredentials(String merchantId, String merchantKey) {
        this.merchantId = merchantId;
        this.merchantKey = merchantKey;
    }

    public void setHostClient(ExchangeWaiter hostClient) {
        this.hostClient = hostClient;
    }

    /**
     * Attaches only while running, and in that case also sets enabled to false. When already
     * disabled the call changes nothing, so processor keeps its earlier value for handleXchg.
     */
    public void attachProcessor(ProtocolApi manager) {
        if (this.isRunning()) {
            synchronized (this.lock) {
                this.enabled = false;
            }

            this.processor = manager;
        }
    }

    /**
     * Follows the auth value through authToSession to its signature and checks that sessions still
     * holds that signature. A missing mapping yields false.
     */
    public final boolean hasInitSession(String key) {
        String sessionKey = this.authToSession.get(key);
        return sessionKey != null && this.sessions.containsKey(sessionKey);
    }

    /**
     * Uses the INIT timestamp. A null or unknown key yields false, because HashMap.get returns
     * null for it.
     */
    public final boolean isRecentAuth(String keyId) {
        ExchangeSession session = this.sessions.get(keyId);
        return session != null && System.currentTimeMillis() - session.getTimestamp() <= SESSION_TIMEOUT_MS;
    }

    /**
     * Uses the timeout stamped when AUTH succeeded, not the INIT timestamp, so this check and
     * isRecentAuth can expire at different times.
     */
    public final boolean isSessionValid(String authTag) {
        if (this.sessions.containsKey(authTag)) {
            ExchangeSession session = this.sessions.get(authTag);
            return session != null && System.currentTimeMillis() - session.getTimeout() <= SESSION_TIMEOUT_MS;
        } else {
            return false;
        }
    }

    /**
     * True only after handleXchg has cached a response for this auth. The XCHG replay check relies
     * on it.
     */
    public final boolean hasDataExchange(String auth) {
        ExchangeSession session = this.exchangeSessions.get(auth);
        return session != null && session.getResponseWrapper() != null;
    }

    /**
     * Pending keys are dropped as well, so a copy of a message still waiting in the queue can be
     * queued a second time.
     */
    public void clearCaches() {
        synchronized (this.pendingRequests) {
            this.pendingRequests.clear();
        }
        this.authToSession.clear();
        this.sessions.clear();
        this.exchangeSessions.clear();
        this.exchangeToAuth.clear();
    }

    /**
     * Only the five listed states are handled. Any other state falls to default and gets no
     * response.
     */
    public final void dispatch(Context context, RequestWrapper<?> request) throws SdkException {
        // In intent mode the default transport is given the request's XML bytes before the handler
        // runs and sends anything.
        if (TransportConfig.getConnectionType() == Transport.TransportType.INTENT && this.transport instanceof DefaultAndroidTransport) {
            ((DefaultAndroidTransport)this.transport).setClientData(request.toXmlString().getBytes());
        }

        switch (request.getHead().getState()) {
            case INIT:
                this.handleInit(context, request);
                break;
            case AUTH:
                this.handleAuth(context, request);
                break;
            case XCHG:
                this.handleXchg(context, request);
                break;
            case GETDATAEXCHANGE:
                this.handleGetDataExchange(context, request);
                break;
            case SETDATAEXCHANGE:
                this.handleSetDataExchange(context, request);
                break;
            default:
                break;
        }

    }

    /**
     * An INIT request must first pass checkRequest with the certificate chain and signer loaded. A
     * repeat of the last request id for a live session then gets its stored body back. Otherwise
     * processInit creates a new session, and on success the session is recorded in both maps.
     */
    public final void handleInit(Context context, @NonNull RequestWrapper<?> request) {
        Log.d("asap !!!!!!!!", "processingInit");
        this.initExchange.reset();
        this.initExchange.setCertificates(this.responseFields);
        this.initExchange.setSigner(this.cryptoProvider);
        this.initExchange.checkRequest(request);
        InitHandler.InitResult result;
        if (this.initExchange.getErrorCode() != 0) {
            result = this.initExchange.getResult();
            this.transport.send(context, result.response);
        } else {
            String authTag = request.getHead().getAuth();
            // key is null when the auth is unknown. hasInitSession is checked first and
            // short-circuits that case.
            String key = this.authToSession.get(request.getHead().getAuth());
            if (this.hasInitSession(authTag) && this.isRecentAuth(key)) {
                String id = request.getHead().getId();
                ExchangeSession session = this.sessions.get(key);
                // The id comparison ignores case, so a retry that differs only in letter case
                // still counts as the same request.
                if (id.compareToIgnoreCase(session.getRequestId()) == 0) {
                    this.transport.send(context, session.getBody());
                    return;
                }
            }

            this.initExchange.processInit(request);
            result = this.initExchange.getResult();
            if (this.initExchange.getErrorCode() == 0) {
                // A later INIT with the same auth overwrites this mapping, since HashMap.put
                // replaces the existing value.
                this.authToSession.put(result.auth, result.signature);
                this.sessions.put(result.signature, result.session);
            }

            this.transport.send(context, result.response);
        }
    }

    /**
     * Checks run in this order: a host client must exist, and the request must pass handleRequest
     * in get mode. The INIT session behind the auth must be recent, or a continue response is
     * sent. The AUTH timeout must hold, or an ok response is sent. The host client must have a
     * pending request, or an unauthorized response is sent. Only then is the signature checked
     * with the session token and the host request stored.
     */
    public final void handleGetDataExchange(Context context, @NonNull RequestWrapper<?> request) {
        if (this.hostClient == null) {
            ResponseWrapper<?> unauthorizedResponse = this.dataExchange.buildUnauthorizedResponse(request);
            this.transport.send(context, unauthorizedResponse.getBytes());
        } else {
            this.dataExchange.reset();
            this.dataExchange.setCryptoProvider(this.cryptoProvider);
            this.dataExchange.setGetMode(true);
            this.dataExchange.handleRequest(request);
            String auth;
            if (this.dataExchange.getErrorCode() != 0) {
                DataHandler.ResponseHolder holder = this.dataExchange.getResponse();
                this.transport.send(context, holder.getWrapper().getBytes());
            } else {
                auth = request.getHead().getAuth();
                ExchangeSession session = this.exchangeSessions.get(auth);
                // valid is null for an unknown auth, and isRecentAuth(null) is false. Such
                // requests therefore get the continue response before session is ever used.
                String valid = this.exchangeToAuth.get(auth);
                if (!this.isRecentAuth(valid)) {
                    ResponseWrapper<?> continueResponse = this.dataExchange.buildContinueResponse(request);
                    this.transport.send(context, continueResponse.getBytes());
                } else if (!this.isSessionValid(valid)) {
                    ResponseWrapper<?> okResponse = this.dataExchange.buildOkResponse(request);
                    this.transport.send(context, okResponse.getBytes());
                } else if (this.hostClient.getRequest() == null) {
                    ResponseWrapper<?> unauthorizedResponse = this.dataExchange.buildUnauthorizedResponse(request);
                    this.transport.send(context, unauthorizedResponse.getBytes());
                } else {
                    String token = session.getToken();
                    this.dataExchange.setSigningKey(token);
                    this.dataExchange.verifySignature(request);
                    DataHandler.ResponseHolder result;
                    if (this.dataExchange.getErrorCode() != 0) {
                        result = this.dataExchange.getResponse();
                        this.transport.send(context, result.getWrapper().getBytes());
                    } else {
                        this.dataExchange.storeResponse(context, request, this.hostClient.getRequest(), this.merchantId);
                        result = this.dataExchange.getResponse();
                        this.transport.send(context, result.getWrapper().getBytes());
                    }
                }
            }
        }
    }

    /**
     * Uses the same checks as handleGetDataExchange, except that no pending host request is needed
     * and storeResponse receives null in its place.
     */
    public final void handleSetDataExchange(Context context, @NonNull RequestWrapper<?> request) {
        if (this.hostClient == null) {
            ResponseWrapper<?> unauthorizedResponse = this.dataExchange.buildUnauthorizedResponse(request);
            this.transport.send(context, unauthorizedResponse.getBytes());
        } else {
            this.dataExchange.reset();
            this.dataExchange.setCryptoProvider(this.cryptoProvider);
            this.dataExchange.setGetMode(false);
            this.dataExchange.handleRequest(request);
            DataHandler.ResponseHolder response;
            if (this.dataExchange.getErrorCode() != 0) {
                response = this.dataExchange.getResponse();
                this.transport.send(context, response.getWrapper().getBytes());
            } else {
                String auth = request.getHead().getAuth();
                ExchangeSession session = this.exchangeSessions.get(auth);
                String valid = this.exchangeToAuth.get(auth);
                if (!this.isRecentAuth(valid)) {
                    ResponseWrapper<?> continueResponse = this.dataExchange.buildContinueResponse(request);
                    this.transport.send(context, continueResponse.getBytes());
                } else if (!this.isSessionValid(valid)) {
                    ResponseWrapper<?> okResponse = this.dataExchange.buildOkResponse(request);
                    this.transport.send(context, okResponse.getBytes());
                } else {
                    String token = session.getToken();
                    this.dataExchange.setSigningKey(token);
                    this.dataExchange.verifySignature(request);
                    DataHandler.ResponseHolder result;
                    if (this.dataExchange.getErrorCode() != 0) {
                        result = this.dataExchange.getResponse();
                        this.transport.send(context, result.getWrapper().getBytes());
                    } else {
                        this.dataExchange.storeResponse(context, request, null, this.merchantId);
                        result = this.dataExchange.getResponse();
                        SetDataExchangeRequest body = null;

                        try {
                            FieldsDeserializer deserializer = new FieldsDeserializer();
                            // The body is parsed only after storeResponse. If parsing throws, the
                            // error response carrying the exception's code is sent instead of the
                            // stored result, and the host client receives nothing.
                            body = deserializer.deserialize(request, SetDataExchangeRequest.class);
                        } catch (SdkException e) {
                            ResponseWrapper<?> errorResponse = this.dataExchange.buildResponse(request, null, e.getErrorCode());
                            this.transport.send(context, errorResponse.getBytes());
                            return;
                        }

                        // The reply is sent before the HTTP data is handed to the host client.
                        this.transport.send(context, result.getWrapper().getBytes());
                        if (body != null) {
                            // Only the request's HTTP data bytes and HTTP error reach the host
                            // client. The three string fields are left empty.
                            HostData hostData = new HostData("", "", "", body.getHttpDataBytes(), body.getHttpError());
                            this.hostClient.deliverResponse(hostData);
                        }
                    }
                }
            }
        }
    }

    /**
     * An XCHG request that passes validateRequest has its auth traced to a sessions key. An
     * unknown or expired INIT session gets status 100, an expired AUTH timeout gets status 200,
     * and a pending host request gets status 400. Otherwise the signature is checked with the
     * session token. A repeated id replays the cached response, and a new id is processed and
     * cached only when processing succeeds.
     */
    public final void handleXchg(Context context, RequestWrapper<?> request) {
        this.serverExchange.reset();
        this.serverExchange.setCryptoProvider(this.cryptoProvider);
        this.serverExchange.validateRequest(request);
        ServerExchange.ExchangeResult result;
        if (this.serverExchange.getErrorCode() != 0) {
            result = this.serverExchange.getResult();
            this.transport.send(context, result.getResponse().getBytes());
        } else {
            String auth = request.getHead().getAuth();
            // exchangeSessions and exchangeToAuth are written and cleared together. So whenever
            // authKey passes isRecentAuth below, session is present too.
            ExchangeSession session = this.exchangeSessions.get(auth);
            String authKey = this.exchangeToAuth.get(auth);
            if (!this.isRecentAuth(authKey)) {
                ResponseWrapper<?> continueResponse = this.serverExchange.buildContinueResponse(request);
                this.transport.send(context, continueResponse.getBytes());
            } else if (!this.isSessionValid(authKey)) {
                ResponseWrapper<?> okResponse = this.serverExchange.buildOkResponse(request);
                this.transport.send(context, okResponse.getBytes());
            } else if (this.hostClient != null && this.hostClient.getRequest() != null) {
                ResponseWrapper<?> errorResponse = this.serverExchange.buildErrorResponse(request);
                this.transport.send(context, errorResponse.getBytes());
            } else {
                this.serverExchange.setSignKey(session.getToken());
                this.serverExchange.checkSignature(request);
                if (this.serverExchange.getErrorCode() != 0) {
                    result = this.serverExchange.getResult();
                    this.transport.send(context, result.getResponse().getBytes());
                } else if (this.hasDataExchange(auth) && request.getHead().getId().compareToIgnoreCase(session.getRequestId()) == 0) {
                    this.transport.send(context, session.getResponseWrapper().getBytes());
                } else {
                    this.serverExchange.processRequest(context, request, this.processor, this.merchantId, this.merchantKey);
                    result = this.serverExchange.getResult();
                    if (this.serverExchange.getErrorCode() == 0) {
                        // The response is cached with its id, so the same bytes can be resent when
                        // this id arrives again.
                        session.setResponseWrapper(result.getResponse());
                        session.setRequestId(request.getHead().getId());
                    }

                    this.transport.send(context, result.getResponse().getBytes());
                }
            }
        }
    }

    public void disable() {
        synchronized (this.lock) {
            this.enabled = false;
        }
    }

    public void enable() {
        synchronized (this.lock) {
            this.enabled = true;
        }
    }

    /**
     * Reads under the same lock that enable, disable and attachProcessor write under, so their
     * last change is what this returns.
     */
    public boolean isRunning() {
        synchronized (this.lock) {
            return this.enabled;
        }
    }
}
