/*
 * Implements the server side of a request/response protocol: an INIT step creates a session, an
 * AUTH step attaches a token to it, and XCHG, GETDATAEXCHANGE and SETDATAEXCHANGE requests are
 * then checked against that session and its timeouts. processRequest is the single entry point; it
 * dispatches on the header state to one handler object per step, and the handlers are reset and
 * reconfigured before each use. XCHG is split across two threads: the receiving thread answers
 * every poll at once from pendingResponses, while the real work is posted to queueThread, whose
 * result waits in pendingResponses until the client polls again with the same id. State shared
 * between the threads is kept in synchronized maps, and the running flag is guarded by lock.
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
import com.torrovik.asap.protocol.Wrapper;
import com.torrovik.asap.protocol.response.WaitResponse;

import app.crypto2.CryptoProvider;
import app.crypto2.Sha1RsaProvider;

import app.security2.CertificateChains;
import app.security2.RsaCipher;

import org.bouncycastle.asn1.x509.Certificate;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import sdk.exceptions.HardwareException;
import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;

import util.DebugLog;

/**
 * Process-wide holder of keys, certificates and session tables, reached through getInstance so
 * that all requests see the same maps.
 */
public class SessionManager
{

    /**
     * 28800000 ms is 8 hours; an AUTH stays valid while the time since
     * ExchangeSession.getTimeout() is at most this value.
     */
    public static final long AUTH_TIMEOUT_MS = 28800000L;
    /**
     * Also 8 hours, measured from ExchangeSession.getTimestamp() by isInitValid.
     */
    public static final long SESSION_TIMEOUT_MS = 28800000L;
    public static final String LOG_TAG = "com.torrovik.asap.server.j";
    /**
     * Created lazily by getInstance; the Context passed on later calls is ignored.
     */
    public static SessionManager instance;
    /**
     * Started in the constructor, so postExchange can take its Looper; XCHG processing runs here
     * one message at a time.
     */
    public final HandlerThread queueThread = new HandlerThread("queue_asn");
    public List<Certificate> certificates;
    /**
     * Holds the key parsed by loadInitData; setSessionParams sets it back to null.
     */
    public RSAPrivateKey initData;
    public CryptoProvider sessionParams;
    /**
     * This maps the INIT auth header to the session id. That session id is the key into sessions.
     * The maps are shared by the receiving thread and queueThread, so they are synchronized.
     */
    public final Map<String, String> authToSession = Collections.synchronizedMap(new HashMap<>());
    /**
     * Session id (the INIT result signature) to session; isInitValid and isAuthValid look sessions
     * up here.
     */
    public final Map<String, ExchangeSession> sessions = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by the authResponse returned from a successful AUTH, which later requests carry as
     * their auth header; the same session object is also in sessions.
     */
    public final Map<String, ExchangeSession> exchangeSessions = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps that AUTH response value back to the INIT auth header, which processAuth used as the
     * session id.
     */
    public final Map<String, String> sessionToAuth = Collections.synchronizedMap(new HashMap<>());
    /**
     * Answers waiting for the next XCHG poll, keyed by auth header; processExchange and the
     * GET/SET handlers fill it and buildResponse reads it.
     */
    public final Map<String, ResponseWrapper<?>> pendingResponses = Collections.synchronizedMap(new HashMap<>());
    public String appId;
    public String appKey;
    public ExchangeWaiter dataExchange;
    public ProtocolApi dataHandler;
    /**
     * Read and written only inside synchronized(lock) blocks, except the initial assignment in the
     * constructor.
     */
    public boolean running;
    public final Object lock = new Object();
    public final InitHandler initProcessor = new InitHandler();
    public final AuthHandler authProcessor = new AuthHandler();
    public final ServerExchange exchangeProcessor = new ServerExchange();
    // XCHG polls are answered on the receiving thread while exchangeProcessor works on queueThread,
    // so the answers are built with their own handler and its own sign key.
    public final ServerExchange pollProcessor = new ServerExchange();
    public final DataHandler dataExchangeProcessor = new DataHandler();
    public final Timer timer = new Timer();
    /**
     * Holds at most the last two XCHG requests seen; isNewRequest compares against them to spot
     * resends.
     */
    public ArrayDeque<RequestWrapper<?>> recentRequests;
    public Transport transport;

    public SessionManager(Context context)
    {
        recentRequests = new ArrayDeque<>();
        running = true;
        // Must run before any postExchange call, because Handler creation needs the thread's
        // Looper.
        queueThread.start();
    }

    /**
     * Static delegate to processExchange on the given manager.
     */
    public static void dispatchExchange(SessionManager manager, Context context, RequestWrapper wrapper)

    {
        manager.processExchange(context, wrapper);
    }

    public static SessionManager getInstance(Context context)
    {
        if(instance == null)
            instance = new SessionManager(context);
        return instance;
    }

    /**
     * The parsed key is stored only after setSessionParams, because setSessionParams clears
     * initData; swapping the two lines would leave initData null.
     */
    public void loadInitData(@NonNull String data)
            throws PasswordException
    {
        RSAPrivateKey parsed = RsaCipher.parsePublicKey(data);
        setSessionParams(new Sha1RsaProvider(parsed, 0));
        initData = parsed;
    }

    /**
     * Sends exactly one reply unless the INIT repeats the id already stored on the live session,
     * in which case it returns without sending anything.
     */
    public final void processInit(Context context, @NonNull RequestWrapper<?> wrapper)
    {
        DebugLog.debug(context, LOG_TAG, "begin processing init");
        initProcessor.reset();
        initProcessor.setCertificates(certificates);
        initProcessor.setSigner(sessionParams);
        initProcessor.checkRequest(wrapper);
        // A failed check sends the handler's error response and leaves all maps unchanged.
        if(initProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to create INIT. Error:%s", new Object[] {
                Integer.valueOf(initProcessor.getErrorCode())
            }));
            transport.send(context, initProcessor.getResult().response);
            return;
        }
        String auth = wrapper.getHead().getAuth();
        String sid = authToSession.get(wrapper.getHead().getAuth());
        // Resend detection: the auth header must map to a stored session that is still within
        // SESSION_TIMEOUT_MS, and the request id must match that session's request id ignoring
        // case.
        if(hasSession(auth) && isInitValid(sid))
        {
            String sessionId = wrapper.getHead().getId();
            ExchangeSession session = sessions.get(sid);
            if(session != null && sessionId.compareToIgnoreCase(session.getRequestId()) == 0)
            {
                DebugLog.debug(context, LOG_TAG, String.format("Get INIT request with the same id:%s", new Object[] {
                    sessionId
                }));
                return;
            }
        }
        initProcessor.processInit(wrapper);
        InitHandler.InitResult result = initProcessor.getResult();
        if(initProcessor.getErrorCode() == 0)
        {
            // The INIT auth header maps to the result signature, and that signature becomes the
            // session id in sessions; hasSession and isInitValid follow this chain.
            authToSession.put(result.auth, result.signature);
            sessions.put(result.signature, result.session);
        }
        transport.send(context, result.response);
    }

    public void processRequest(Context context, RequestWrapper<?> wrapper)
            throws SdkException
    {
        // In INTENT mode the raw request XML is handed to the default transport before any handler
        // runs.
        if(TransportConfig.getConnectionType() == com.torrovik.asap.Transport.TransportType.INTENT && (transport instanceof DefaultAndroidTransport))
            ((DefaultAndroidTransport)transport).setClientData(wrapper.toXmlString().getBytes());
        switch(wrapper.getHead().getState())
        {
            case INIT:
                DebugLog.debug(context, LOG_TAG, String.format("s <- c (%s)", new Object[] {
                    wrapper.getHead().getState().toString()
                }));
                processInit(context, wrapper);
                break;

            case AUTH:
                DebugLog.debug(context, LOG_TAG, String.format("s <- c (%s)", new Object[] {
                    wrapper.getHead().getState().toString()
                }));
                processAuth(context, wrapper);
                break;

            case XCHG:
                // pollProcessor is only configured here, so buildResponse relies on this provider
                // being set on each XCHG.
                pollProcessor.setCryptoProvider(sessionParams);
                ResponseWrapper<?> response = buildResponse(wrapper);
                // The poll is answered at once with a stored answer, a wait, a continue or an
                // error; the real processing result is only sent on a later poll.
                transport.send(context, response.getBytes());
                // A 400 reply ends handling here: it is neither recorded nor queued.
                if(isBadRequest(response))
                    break;
                // Must run before enqueueRequest, because both call isNewRequest and a request
                // already in recentRequests would count as old, so no fresh latch would be made.
                scheduleAnswerRelease(context, wrapper, response);
                if(isNewRequest(context, wrapper))
                {
                    enqueueRequest(context, wrapper);
                    DebugLog.debug(context, LOG_TAG, "s -> c GET NEW REQUEST");
                    DebugLog.verbose(context, LOG_TAG, wrapper.toXmlString());
                    // The request is processed on queueThread; its outcome lands in
                    // pendingResponses and is picked up when the client polls again with the same
                    // id.
                    postExchange(context, wrapper);
                    break;
                }
                if(response.isWaitResponse())
                    DebugLog.verbose(context, LOG_TAG, "s -> c (PONG)");
                else
                {
                    DebugLog.debug(context, LOG_TAG, "s -> c: SEND ANSWER");
                    DebugLog.verbose(context, LOG_TAG, response.toXmlString());
                }
                break;
            case GETDATAEXCHANGE:
                DebugLog.debug(context, LOG_TAG, String.format("s <- c (%s)", new Object[] {
                    wrapper.getHead().getState().toString()
                }));
                processGetDataExchange(context, wrapper);
                break;
            case SETDATAEXCHANGE:
                DebugLog.debug(context, LOG_TAG, String.format("s <- c (%s)", new Object[] {
                    wrapper.getHead().getState().toString()
                }));
                processSetDataExchange(context, wrapper);
                break;
        }
    }

    /**
     * Checks run in a fixed order: auth header, known session, INIT age, AUTH age, a pending
     * outgoing data request, signature. Only the first failure is answered, sometimes by storing a
     * reply in pendingResponses instead of sending it.
     */
    public final void processSetDataExchange(Context context, RequestWrapper<?> wrapper)
    {
        dataExchangeProcessor.reset();
        dataExchangeProcessor.setCryptoProvider(sessionParams);
        dataExchangeProcessor.setGetMode(false);
        String auth = wrapper.getHead().getAuth();
        dataExchangeProcessor.handleRequest(wrapper);
        if(dataExchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to check auth header on SETDATAEXHANGE. Error:%d", new Object[] {
                Integer.valueOf(dataExchangeProcessor.getErrorCode())
            }));
            transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
            return;
        }
        String fingerPrint = wrapper.getHead().getAuth();
        ExchangeSession session = exchangeSessions.get(fingerPrint);
        String sid = sessionToAuth.get(fingerPrint);
        // An unknown auth header gets a continue reply stored for the next poll, which asks the
        // client to start again with INIT.
        if(session == null)
        {
            DebugLog.error(context, LOG_TAG, "Failed to process SETDATAEXHANGE. Force INIT.");
            pendingResponses.put(auth, dataExchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        // An expired INIT both records the continue reply on the session with this request id and
        // stores it in pendingResponses.
        if(!isInitValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual init on SETDATAEXHANGE. Need re-init.");
            session.setResponseWrapper(dataExchangeProcessor.buildContinueResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, dataExchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        // An expired AUTH stores an OK-type reply the same way.
        if(!isAuthValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check avtual auth on SETDATAEXHANGE. Need re-auth.");
            session.setResponseWrapper(dataExchangeProcessor.buildOkResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, dataExchangeProcessor.buildOkResponse(wrapper));
            return;
        }
        // Without a waiting data request there is nothing to set, so an unauthorized reply is sent
        // directly.
        if(dataExchange == null || dataExchange.getRequest() == null)
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check avtual auth on GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataExchangeProcessor.buildUnauthorizedResponse(wrapper).getBytes());
            return;
        }
        // The token set by processAuth is the key the request signature is checked against.
        dataExchangeProcessor.setSigningKey(session.getToken());
        dataExchangeProcessor.verifySignature(wrapper);
        if(dataExchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, "Failed to check request SETDATAEXHANGE. Bad signature.");
            transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
            return;
        }
        // Called before the body is parsed, so the handler has its response ready for the final
        // send even when parsing fails.
        dataExchangeProcessor.storeResponse(context, wrapper, dataExchange.getRequest(), appId);
        SetDataExchangeRequest requestData = null;
        try
        {
            FieldsDeserializer fieldsDeserializer = new FieldsDeserializer();
            requestData = fieldsDeserializer.deserialize(wrapper, SetDataExchangeRequest.class);
        } catch (SdkException e) {
            // A parse failure replies with the exception's error code and skips the delivery.
            transport.send(context, dataExchangeProcessor.buildResponse(wrapper, null, e.getErrorCode()).getBytes());
            return;
        }
        if(requestData != null)
        {
            // Only the HTTP payload bytes and HTTP error from the request are passed on; the three
            // text fields are empty.
            HostData hostData = new HostData("", "", "", requestData.getHttpDataBytes(), requestData.getHttpError());
            dataExchange.deliverResponse(hostData);
        }
        transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
    }

    /**
     * Runs on queueThread through postExchange, or directly through dispatchExchange and
     * processExchangeAgain. It never sends: every outcome is stored in pendingResponses under the
     * request's auth header, and most outcomes also record the reply and request id on the session
     * so that buildResponse can match the next poll.
     */
    public final void processExchange(Context context, RequestWrapper<?> wrapper)
    {
        exchangeProcessor.reset();
        exchangeProcessor.setCryptoProvider(sessionParams);
        String auth = wrapper.getHead().getAuth();
        exchangeProcessor.validateRequest(wrapper);
        if(exchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to check auth header on XCHG. Error:%d", new Object[] {
                Integer.valueOf(exchangeProcessor.getErrorCode())
            }));
            pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
            return;
        }
        String fingerPrint = wrapper.getHead().getAuth();
        ExchangeSession session = exchangeSessions.get(fingerPrint);
        String sid = sessionToAuth.get(fingerPrint);
        if(session == null)
        {
            DebugLog.error(context, LOG_TAG, "Failed to process XCHG. Force INIT.");
            pendingResponses.put(auth, exchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        if(!isInitValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual init on XCHG. Need re-init.");
            session.setResponseWrapper(exchangeProcessor.buildContinueResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, exchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        if(!isAuthValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check avtual auth on XCHG. Need re-auth.");
            session.setResponseWrapper(exchangeProcessor.buildOkResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, exchangeProcessor.buildOkResponse(wrapper));
            return;
        }
        // While a data request is waiting for GET/SETDATAEXCHANGE, XCHG is refused with an error
        // reply.
        if(dataExchange != null && dataExchange.getRequest() != null)
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check dataIn on XCHG. Need data exchange.");
            session.setResponseWrapper(exchangeProcessor.buildErrorResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, exchangeProcessor.buildErrorResponse(wrapper));
            return;
        }
        exchangeProcessor.setSignKey(session.getToken());
        exchangeProcessor.checkSignature(wrapper);
        if(exchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, "Failed to check request XCHG. Bad signature.");
            session.setResponseWrapper(exchangeProcessor.getResult().getResponse());
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
            return;
        }
        // A request whose id equals the session's last answered id, when an answer is already
        // stored, gets a continue reply instead of being processed twice.
        if(hasProcessedId(fingerPrint) && wrapper.getHead().getId().compareToIgnoreCase(session.getRequestId()) == 0)
        {
            DebugLog.error(context, LOG_TAG, "Get XCHG with ID which already has been proccessed. Must be proccessed in processingRequest. Force INIT");
            pendingResponses.put(auth, exchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        // The result is stored in pendingResponses and is not sent here.
        exchangeProcessor.processRequest(context, wrapper, dataHandler, appId, appKey);
        session.setResponseWrapper(exchangeProcessor.getResult().getResponse());
        session.setRequestId(wrapper.getHead().getId());
        pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
    }

    /**
     * Picks the poll reply in priority order. First comes a stored answer whose session request id
     * matches this id, ignoring case; a 400 answer is removed as it is taken, so it is served
     * once. Next comes an error reply while a data request is pending, then a continue reply when
     * the auth header has no AUTH session. Otherwise the reply is a WaitResponse with error 0,
     * signed with the session token.
     */
    public final ResponseWrapper<?> buildResponse(RequestWrapper<?> wrapper)
    {
        ResponseWrapper<?> responseWrapper = null;
        String auth = wrapper.getHead().getAuth();
        ResponseWrapper<?> oldResponse = pendingResponses.get(auth);
        ExchangeSession session = exchangeSessions.get(auth);
        String id = wrapper.getHead().getId();
        Log.v(LOG_TAG, "id:" + id);
        if(oldResponse != null && session != null && id.compareToIgnoreCase(session.getRequestId()) == 0)
        {
            Log.v(LOG_TAG, "HAS ANSWER");
            if(isBadRequest(oldResponse))
                pendingResponses.remove(auth);
            responseWrapper = oldResponse;
        } else
        if(dataExchange != null && dataExchange.getRequest() != null)
        {
            Log.v(LOG_TAG, "need excute exchange");
            responseWrapper = pollProcessor.buildErrorResponse(wrapper);
        } else
        if(session == null)
            responseWrapper = pollProcessor.buildContinueResponse(wrapper);
        else
        {
            pollProcessor.setSignKey(session.getToken());
            responseWrapper = pollProcessor.buildResponse(wrapper, new WaitResponse(), 0);
        }
        return responseWrapper;
    }

    /**
     * Clears the session tables through clearState and empties the certificate list in place; the
     * key material and pendingResponses are not touched.
     */
    public void reset()
    {
        clearState();
        if(certificates != null)
            certificates.clear();
    }

    public final void enqueueRequest(Context context, RequestWrapper<?> wrapper)
    {
        DebugLog.debug(context, LOG_TAG, "ADD new request + " + wrapper.getBody().toString());
        recentRequests.addLast(wrapper);
        // Keeps the deque at two entries: adding a third drops the oldest.
        if(recentRequests.size() > 2)
            recentRequests.removeFirst();
    }

    /**
     * For a new request, installs a fresh one-count latch that the timer releases after the
     * transport's effective timeout. For a repeated poll that gets a real answer rather than a
     * wait, the current latch is released at once.
     */
    public final void scheduleAnswerRelease(Context context, RequestWrapper<?> wrapper, ResponseWrapper<?> response)
    {
        if(isNewRequest(context, wrapper))
        {
            TransportConfig.setReadyLatch(new CountDownLatch(1));
            timer.schedule(new TimerTask() {

                @Override
                public void run()
                {
                    TransportConfig.getReadyLatch().countDown();
                }
            }, TransportConfig.getEffectiveTimeout());
        } else
        if(!response.isWaitResponse())
            TransportConfig.getReadyLatch().countDown();
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    public void setSessionParams(@NonNull CryptoProvider sessionParams)
    {
        this.sessionParams = sessionParams;
        initData = null;
    }

    public void setClientCredentials(String appId, String appKey)
    {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setDataExchange(ExchangeWaiter dataExchange)
    {
        this.dataExchange = dataExchange;
    }

    public void setDataHandler(ProtocolApi dataHandler)
    {
        // Stores the handler only while running; when it does, it clears running first, under
        // lock.
        if(!isRunning())
            return;
        synchronized(lock)
        {
            running = false;
        }
        this.dataHandler = dataHandler;
    }

    public final boolean isBadRequest(ResponseWrapper<?> wrapper)
    {
        // A reply counts as bad only when its tail error code is exactly 400.
        return wrapper.getTail().getError().intValue() == 400;
    }

    public final boolean isAuthValid(String sid)
    {
        if(sessions.containsKey(sid))
        {
            ExchangeSession session = sessions.get(sid);
            // Example: with getTimeout() at 1000 ms, the AUTH is valid until the clock reads
            // 28801000 and invalid from 28801001.
            if(session != null && System.currentTimeMillis() - session.getTimeout() <= AUTH_TIMEOUT_MS)
                return true;
        }
        return false;
    }

    /**
     * pendingResponses and the certificates are not cleared here.
     */
    public void clearState()
    {
        recentRequests.clear();
        authToSession.clear();
        sessions.clear();
        exchangeSessions.clear();
        sessionToAuth.clear();
    }

    public final boolean isNewRequest(Context context, RequestWrapper<?> wrapper)
    {
        for(Iterator<RequestWrapper<?>> iterator = recentRequests.iterator(); iterator.hasNext();)
        {
            Wrapper request = (RequestWrapper)iterator.next();
            // A request is a resend if an entry has the same auth header and id, or, failing that,
            // the same body text and id; only the id has to match in both tests.
            if(request.getHead().getAuth().equals(wrapper.getHead().getAuth()) && request.getHead().getId().equals(wrapper.getHead().getId()))
                return false;
            if(request.getBody().toString().equals(wrapper.getBody().toString()) && request.getHead().getId().equals(wrapper.getHead().getId()))
            {
                DebugLog.warn(context, LOG_TAG, "The verifying of new request by AUTH is failed. Has been verified by BODY and ID.");
                return false;
            }
        }

        return true;
    }

    public final boolean isInitValid(String sid)
    {
        ExchangeSession session = sessions.get(sid);
        // Also returns false for an unknown or null sid, because the map lookup yields no session.
        if(session != null && System.currentTimeMillis() - session.getTimestamp() <= SESSION_TIMEOUT_MS)
            return true;
        return false;
    }

    public void pause()
    {
        synchronized(lock)
        {
            running = false;
        }
    }

    /**
     * Same as processExchange, on the calling thread.
     */
    public final void processExchangeAgain(Context context, RequestWrapper wrapper)
    {
        processExchange(context, wrapper);
    }

    public final boolean hasSession(String fingerPrint)
    {
        // Follows the INIT auth header to the session id and then checks that the session still
        // exists.
        String sid = authToSession.get(fingerPrint);
        return sid != null && sessions.containsKey(sid);
    }

    public void resume()
    {
        synchronized(lock)
        {
            running = true;
        }
    }

    public final void postExchange(final Context context, final RequestWrapper<?> wrapper)
    {
        // A new Handler on the queue thread's Looper each time; the posts run in order on that
        // single thread.
        Handler handler = new Handler(queueThread.getLooper());
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                processExchange(context, wrapper);
            }
        });
    }

    public final boolean hasProcessedId(String fingerPrint)
    {
        ExchangeSession session = exchangeSessions.get(fingerPrint);
        // True once any exchange reply has been recorded on the session reached through this auth
        // header.
        return session != null && session.getResponseWrapper() != null;
    }

    /**
     * The INIT auth header is used directly as the session id here, so the lookups follow the keys
     * written by processInit. A successful AUTH records the token and request id on the session
     * and registers it under the returned authResponse, the key that later XCHG and data requests
     * use.
     */
    public final void processAuth(Context context, RequestWrapper<?> wrapper)
    {
        authProcessor.reset();
        authProcessor.setCryptoProvider(sessionParams);
        // The certificates are set for the header check; after the session is found they are
        // replaced by the session's host data for the payload check.
        authProcessor.setKeys(certificates);
        authProcessor.handleExchange(wrapper);
        if(authProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to create AUTH. Error:%d", new Object[] {
                Integer.valueOf(authProcessor.getErrorCode())
            }));
            transport.send(context, authProcessor.getErrorResponse().content);
            return;
        }
        String auth = wrapper.getHead().getAuth();
        // A missing or older-than-8-hours INIT answers with a continue reply so the client starts
        // over.
        if(!isInitValid(auth))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check AUTH. Need reinit.");
            transport.send(context, authProcessor.buildContinueResponse(wrapper));
            return;
        }
        ExchangeSession session = sessions.get(auth);
        authProcessor.setKeys(session.getHostDatas());
        authProcessor.setSigningKey(session.getToken());
        authProcessor.verifyAuth(wrapper);
        if(authProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to setup payload AUTH. Error:%d", new Object[] {
                Integer.valueOf(authProcessor.getErrorCode())
            }));
            transport.send(context, authProcessor.getErrorResponse().content);
            return;
        }
        // A resent AUTH, with the same id as the last successful one while that AUTH is still
        // valid, gets the stored reply body again instead of a new token.
        if(isAuthValid(auth))
        {
            String requestId = wrapper.getHead().getId();
            if(requestId.compareToIgnoreCase(session.getHeader()) == 0)
            {
                DebugLog.debug(context, LOG_TAG, String.format("Get AUTH request with the same id:%s", new Object[] {
                    requestId
                }));
                transport.send(context, session.getResponseBody());
                return;
            }
        }
        authProcessor.processAuth(wrapper);
        AuthHandler.AuthResult authResult = authProcessor.getErrorResponse();
        if(authProcessor.getErrorCode() == 0)
        {
            session.setResponseBody(authResult.content);
            // Starts the AUTH_TIMEOUT_MS window checked by isAuthValid.
            session.setTimeout(System.currentTimeMillis());
            session.setHeader(wrapper.getHead().getId());
            session.setToken(authResult.authRandom);
            exchangeSessions.put(authResult.authResponse, session);
            sessionToAuth.put(authResult.authResponse, auth);
        }
        transport.send(context, authResult.content);
    }

    public void loadCertificates(@NonNull String value)
            throws HardwareException
    {
        // Replaces any earlier list with the newly parsed chain.
        certificates = CertificateChains.parseChain(value);
    }

    public boolean isRunning()
    {
        synchronized(lock)
        {
            return running;
        }
    }

    /**
     * Follows the same ordered checks as processSetDataExchange, except that a null dataExchange
     * and a dataExchange without a request are tested and answered separately. On success it lets
     * the handler build its response from the waiting request and sends it, without delivering any
     * data back.
     */
    public final void processGetDataExchange(Context context, RequestWrapper<?> wrapper)
    {
        dataExchangeProcessor.reset();
        dataExchangeProcessor.setCryptoProvider(sessionParams);
        dataExchangeProcessor.setGetMode(true);
        String auth = wrapper.getHead().getAuth();
        dataExchangeProcessor.handleRequest(wrapper);
        if(dataExchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, String.format("Failed to check auth header on GETDATAEXHANGE. Error:%d", new Object[] {
                Integer.valueOf(dataExchangeProcessor.getErrorCode())
            }));
            transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
            return;
        }
        String fingerPrint = wrapper.getHead().getAuth();
        ExchangeSession session = exchangeSessions.get(fingerPrint);
        String sid = sessionToAuth.get(fingerPrint);
        if(session == null)
        {
            DebugLog.error(context, LOG_TAG, "Failed to process GETDATAEXHANGE. Force INIT.");
            pendingResponses.put(auth, dataExchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        if(!isInitValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual init on XCHG. Need re-init.");
            session.setResponseWrapper(dataExchangeProcessor.buildContinueResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, dataExchangeProcessor.buildContinueResponse(wrapper));
            return;
        }
        if(!isAuthValid(sid))
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual auth on GETDATAEXHANGE. Need re-auth.");
            session.setResponseWrapper(dataExchangeProcessor.buildOkResponse(wrapper));
            session.setRequestId(wrapper.getHead().getId());
            pendingResponses.put(auth, dataExchangeProcessor.buildOkResponse(wrapper));
            return;
        }
        if(dataExchange == null)
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataExchangeProcessor.buildUnauthorizedResponse(wrapper).getBytes());
            return;
        }
        if(dataExchange.getRequest() == null)
        {
            DebugLog.debug(context, LOG_TAG, "Failed to check actual GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataExchangeProcessor.buildUnauthorizedResponse(wrapper).getBytes());
            return;
        }
        dataExchangeProcessor.setSigningKey(session.getToken());
        dataExchangeProcessor.verifySignature(wrapper);
        if(dataExchangeProcessor.getErrorCode() != 0)
        {
            DebugLog.warn(context, LOG_TAG, "Failed to check request GETDATAEXHANGE. Bad signature.");
            transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
            return;
        }
        dataExchangeProcessor.storeResponse(context, wrapper, dataExchange.getRequest(), appId);
        transport.send(context, dataExchangeProcessor.getResponse().getWrapper().getBytes());
    }

}
