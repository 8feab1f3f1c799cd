package app.auth.session;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.protocol.API;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.Wrapper;

import app.crypto2.CryptoProvider;
import app.crypto2.RsaProvider;
import app.crypto2.Sha1RsaProvider;
import app.crypto2.VersionedProvider;
import app.security2.RsaCipher;

import androidx.annotation.NonNull;

import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import sdk.exceptions.HardwareException;
import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.PrefsUtil;
import util.VersionUtil;

/**
 * Singleton server entry point of the ASAP library. Negotiates the
 * protocol version of incoming requests and dispatches them to the
 * sync or async processor.
 */
public class AsapServer {
    /**
     * Packed protocol and server version identifier.
     * Encodes both the wire protocol revision and the server build version.
     */
    public static final String PROTOCOL_AND_SERVER_VERSION = "0.2.6:2.1";
    /**
     * Singleton instance shared across the process.
     */
    public static AsapServer instance;
    /**
     * Processor for the async protocol versions.
     */
    public static SessionManager asyncProcessor = null;
    /**
     * Processor for the sync protocol versions.
     */
    public static RequestDispatcher syncProcessor = null;
    /**
     * Active transport used for receiving and sending messages.
     */
    public static Transport transport = null;
    public static final String TAG = "com.torrovik.asap.server.a";
    public static final String SERVER_VERSION = "2.1";
    public static final String PROTOCOL_0_2_3 = "0.2.3";
    public static final String PROTOCOL_0_2_6 = "0.2.6";
    public static final String VERSION_2_0 = "2.0";
    public static final String VERSION_2_1 = "2.1";
    /**
     * The empty entry is matched only when text follows an empty server part: "0.2.6:" splits to
     * one element and takes the sync path, but "0.2.6::x" splits to ["0.2.6", "", "x"] and reaches
     * the async V1 branch.
     */
    public static final String[] SUPPORTED_VERSIONS = {"", VERSION_2_0, VERSION_2_1};
    public CryptoProvider callback = new RsaProvider(null);
    public ExchangeWaiter exchangeWaiter = new ExchangeWaiter();


    static {
        // Runs at class load, before any instance exists. The constructor logs
        // transport.getType(), so this must yield a transport.
        transport = TransportConfig.ServerTransportFactory.createServerTransport();
    }

    public AsapServer(final Context context) {
        DebugLog.info(context, TAG, "===================== NEW ASAP SERVER ======================");
        DebugLog.info(context, TAG, "ASAP versions: library-" + BuildConfig.VERSION_NAME + " protocol-" + PROTOCOL_0_2_6 + " server-" + SERVER_VERSION);
        DebugLog.debug(context, TAG, String.format("Transport: %s", transport.getType().name()));

        // Runs on every construction, before the processors are fetched and wired.
        Wrapper.createMappers();
        asyncProcessor = SessionManager.getInstance(context);
        syncProcessor = RequestDispatcher.getInstance(context);
        asyncProcessor.setTransport(transport);
        syncProcessor.setTransport(transport);
        // Every received message is routed to handleRequest with the context captured here.
        transport.receive(context, new Transport.ReceiveCallback() {
            @Override
            public void onReceived(byte[] message) {
                handleRequest(context, message);
            }
        });
    }

    /**
     * Returns null until obtain has created the instance.
     */
    public static AsapServer getInstance() {
        return instance;
    }

    /**
     * Returns the SDK instance. The first call creates the instance and
     * wires up the transport and both processors. Subsequent calls return
     * the same instance.
     *
     * @param context the context used on creation
     * @return the shared instance
     */
    public static AsapServer obtain(final Context context) {
        // Only the first call's context is used. Later contexts are ignored, and the processors
        // are not rewired.
        if (instance == null) {
            instance = new AsapServer(context);
        }
        return instance;
    }

    /**
     * Parses a client version string ("protocol" or "protocol:server"),
     * records the versions and selects the matching API.
     *
     * @return the selected API, or UNSUPPORTED
     */
    public API negotiateVersion(final String clientVersion) {
        // Only elements [0] and [1] are read; any third part is ignored. Each call overwrites
        // global state through setVersionInfo and Wrapper.setVersion.
        final String[] protocolServerVersion = clientVersion.split(":");
        if (protocolServerVersion.length == 1) {
            // A single-part string records an empty server version. The protocol is then compared
            // with 0.2.3 to pick sync V2 or V1.
            setVersionInfo("", protocolServerVersion[0]);
            if (VersionUtil.compareVersions(PROTOCOL_0_2_3, protocolServerVersion[0]) <= 0) {
                Wrapper.setVersion(API.VERSION_SYNC_FIELD_V2);
                return API.VERSION_SYNC_FIELD_V2;
            } else {
                Wrapper.setVersion(API.VERSION_SYNC_FIELD_V1);
                return API.VERSION_SYNC_FIELD_V1;
            }

        } else if (VersionUtil.containsString(SUPPORTED_VERSIONS, protocolServerVersion[1])) {
            setVersionInfo(protocolServerVersion[1], protocolServerVersion[0]);
            if (protocolServerVersion[1].equals("") || protocolServerVersion[1].equals(VERSION_2_0)) {
                Wrapper.setVersion(API.VERSION_ASNC_FIELD_V1);
                return API.VERSION_ASNC_FIELD_V1;
            } else if (protocolServerVersion[1].equals(VERSION_2_1)) {
                Wrapper.setVersion(API.VERSION_ASNC_FIELD_V2);
                return API.VERSION_ASNC_FIELD_V2;
            }
        }

        // Reached when the server part is not in SUPPORTED_VERSIONS. Neither setVersionInfo nor
        // Wrapper.setVersion runs, so the previously negotiated state stays.
        return API.UNSUPPORTED;
    }

    public HostData exchangeData(final Context context, final HostData data) throws SdkException {
        // A null request returns an error HostData at once, without touching the waiter.
        if (data == null)
            return new HostData("","","","", HostData.ERROR_EXCHANGE_DATA_NULL);
        DebugLog.info(context, TAG, "exchange data=" + data.toString());
        // Re-registers the same waiter on both processors on every call, so either processor can
        // deliver the response.
        attachExchangeWaiter();

        HostData response = null;
        try {
            // Blocks the calling thread for up to 120 * 1000 = 120000 ms. Both "already in flight"
            // and "timeout" are swallowed here and end in the same ERROR_EXCHANGE_TIMEOUT result
            // below.
            response = exchangeWaiter.exchange(data, (long) (120 * 1000));
        } catch (SdkException e) {
        }

        if (response == null) {
            response = new HostData("","","","", HostData.ERROR_EXCHANGE_TIMEOUT);
        }

        DebugLog.info(context, TAG, "return exchange data=" + response.toString());
        return response;
    }

    /**
     * Releases both processors.
     */
    public void release() {
        // The processors are static and start null, so this needs the constructor to have run
        // first.
        asyncProcessor.reset();
        syncProcessor.reset();
    }

    /**
     * Disables SDK logging by writing the LOG_ENABLE preference.
     */
    public void disableLogging(final Context context) {
        PrefsUtil.putBooleanPref(context, "LOG_ENABLE", false);
    }

    public final void handleRequest(final Context context, byte[] bytes) {
        // Identical to handleRequestAlt; both just forward to dispatchRequest.
        dispatchRequest(context, bytes);
    }

    /**
     * Sets the crypto provider used by both processors.
     *
     * @param callback the crypto provider
     */
    public void setCallback(@NonNull final CryptoProvider callback) {
        // The provider reaches the processors only through this call. Assigning the field alone
        // would leave them on the old provider.
        this.callback = callback;
        asyncProcessor.setSessionParams(callback);
        syncProcessor.setCryptoProvider(callback);
    }

    public final void setVersionInfo(String merchantVersion, String clientVersion) {
        syncProcessor.setMerchantCredentials(merchantVersion, clientVersion);
        asyncProcessor.setClientCredentials(merchantVersion, clientVersion);
        // Only a VersionedProvider learns the merchant version. The default RsaProvider(null)
        // ignores it.
        if (callback != null && callback instanceof VersionedProvider) {
            ((VersionedProvider) callback).setSelectedVersion(merchantVersion);
        }
    }

    /**
     * Sets the listener on both processors.
     *
     * @param callback the listener
     */
    public void setListener(final ProtocolApi callback) {
        asyncProcessor.setDataHandler(callback);
        syncProcessor.attachProcessor(callback);
    }

    /**
     * Enables SDK logging by writing a boolean preference.
     * Call {@link #disableLogging} to suppress logs again.
     */
    public void enableLogging(Context context) {
        PrefsUtil.putBooleanPref(context, "LOG_ENABLE", true);
    }

    public final void handleRequestAlt(final Context context, byte[] bytes) {
        dispatchRequest(context, bytes);
    }

    /**
     * Passes the given key to both processors.
     *
     * @param key the key
     */
    public void setAuthKey(@NonNull String key) throws HardwareException {
        asyncProcessor.loadCertificates(key);
        syncProcessor.setCertificateChain(key);
    }

    /**
     * Pauses message processing on both tracks.
     */
    public void stopProcessing() {
        syncProcessor.disable();
        asyncProcessor.pause();
    }

    public final void dispatchRequest(final Context context, byte[] message) {
        try {
            // Runtime exceptions from parsing propagate to the transport; only SdkException is
            // caught below.
            final RequestWrapper wrapper = RequestWrapper.fromData(message);
            final String version = wrapper.getHead().getVersion();
            // negotiateVersion has side effects: it sets the version on both processors and on
            // Wrapper before dispatch.
            switch (negotiateVersion(version)) {
                case VERSION_SYNC_FIELD_V1:
                    // While the target processor reports isRunning, the message is dropped with no
                    // reply.
                    if (!syncProcessor.isRunning()) {
                        // The V1 cases parse the bytes again after the version is set; the V2
                        // cases reuse the first parse.
                        final RequestWrapper requestWrapper = RequestWrapper.fromData(message);
                        syncProcessor.enqueue(context, message, requestWrapper);
                    }
                    break;
                case VERSION_ASNC_FIELD_V1:
                    if (!asyncProcessor.isRunning()) {
                        final RequestWrapper requestWrapper = RequestWrapper.fromData(message);
                        asyncProcessor.processRequest(context, requestWrapper);
                    }
                    break;
                case VERSION_SYNC_FIELD_V2:
                    if (!syncProcessor.isRunning()) syncProcessor.enqueue(context, message, wrapper);
                    break;
                case VERSION_ASNC_FIELD_V2:
                    if (!asyncProcessor.isRunning()) asyncProcessor.processRequest(context, wrapper);
                    break;
                case UNSUPPORTED:
                    // Caught just below and only printed, so an unsupported client gets no
                    // response.
                    throw new SdkException("No support version ASAP client, required: " +
                            Arrays.asList(SUPPORTED_VERSIONS) + " presented: " + version, 0);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the server certificate on both processors and installs
     * versioned crypto providers built from its key.
     *
     * @param serverCert server certificate
     */
    public void initEncryption(@NonNull String serverCert) throws PasswordException {
        // pass certificate to protocol handlers
        syncProcessor.setServerKey(serverCert);
        // Both processors get the certificate before the providers are installed.
        asyncProcessor.loadInitData(serverCert);
        // register versioned providers
        RSAPrivateKey key = RsaCipher.parsePublicKey(serverCert);
        // The one key parsed from the certificate backs both entries: RsaProvider for version20
        // and Sha1RsaProvider for version21.
        VersionedProvider callback = new VersionedProvider();
        callback.register(VersionedProvider.version20, new RsaProvider(key));
        callback.register(VersionedProvider.version21, new Sha1RsaProvider(key, 0));
        // Replaces the provider on both processors; setVersionInfo later picks the entry by
        // merchant version.
        setCallback(callback);
    }

    public void resetProcessors() {
        asyncProcessor.clearState();
        syncProcessor.clearCaches();
    }

    /**
     * Replaces the current transport with a newly created one unless it
     * is the two-point transport while the settings name INTENT. The current transport is stopped, the
     * processor state is cleared, and the new transport starts receiving
     * messages.
     *
     * @param context the context
     */
    public void switchTransport(Context context) {
        // Save the current transport type for logging
        Transport.TransportType type = transport.getType();
        // The SDK's two-point transport stays while the settings name the SDK's Intent link
        if (type == Transport.TransportType.TWO_POINT && TransportConfig.getTransportType() == Transport.TransportType.INTENT) return;
        // Resume the processors if needed, then stop the current transport
        if (!isIdle()) shutdownProcessors();
        // The old transport is stopped before a new one is created, so it no longer feeds
        // handleRequest.
        transport.stop();
        // Clear the state of the processors
        resetProcessors();
        // Load the new transport
        transport = TransportConfig.ServerTransportFactory.createServerTransport();
        DebugLog.info(context, TAG, "update transport from: " + type.name() + " to: " + (transport != null ? transport.getType().name() : "null"));
        // Update the transport on each processor
        asyncProcessor.setTransport(transport);
        syncProcessor.setTransport(transport);
        // Start the new transport
        transport.receive(context, new Transport.ReceiveCallback() {
            @Override
            public void onReceived(byte[] message) {
                handleRequest(context, message);
            }
        });
    }

    /**
     * Pauses processing on both the async and sync tracks.
     */
    public void stopAll() {
        // Same effect as stopProcessing, but the async track is paused first.
        asyncProcessor.pause();
        syncProcessor.disable();
    }

    public final void attachExchangeWaiter() {
        // Both processors share one waiter, so only one exchange may be in flight server-wide.
        syncProcessor.setHostClient(exchangeWaiter);
        asyncProcessor.setDataExchange(exchangeWaiter);
    }

    /**
     * Resumes both processing tracks.
     */
    public void shutdownProcessors() {
        asyncProcessor.resume();
        syncProcessor.enable();
    }

    public boolean isIdle() {
        return asyncProcessor.isRunning() && syncProcessor.isRunning();
    }


}
