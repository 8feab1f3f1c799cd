/*
 * Builds and owns a Retrofit service of the given interface type on top of an OkHttp client, and
 * turns network failures into coded exceptions. The connection manager passed in drives the
 * lifecycle through its listener. onInit rebuilds the service, onCheck builds it only when absent,
 * onConnect stops it and saves new settings, and stop tears it down. initService reads timeouts,
 * URL and connection type from the manager's state. It adds the registered interceptors, sets up
 * TLS for https URLs and binds sockets to a chosen transport, then publishes the service under
 * lock. execute and downloadToFile create calls only while a service exists, and they run those
 * calls outside the lock.
 */
package app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.codec4.HexUtil;
import app.error.CodedException;
import app.exceptions.IncorrectMacException;
import app.exceptions.ServiceNotInitializedException;
import app.log.LogLevel;
import app.log.Logger;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;
import exceptions.ConnectionException;
import app.service.CommandService;
import keystore.CertificateStore;
import sdk.errorcodes.NetworkError;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.sdk.common.utils.KeyCertConverter;
import util.RandomBytes;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.google.gson.JsonParseException;

import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Subclasses supply the Gson used for body conversion and register their interceptors.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class RemoteService<T_REMOTE_SERVICE> {

    public final String tag = getClass().getCanonicalName();

    // Its state supplies the URL, timeouts and connection type for every build; subclasses reach
    // it through getConnectionManager.
    public final CommandService connectionManager;

    // Password for the in-memory key stores. configureSsl replaces it with a hex string of 16
    // random bytes before building anything, so every store created during one configureSsl call
    // shares it.
    public String keyPassword = "";

    // Null until initService finishes, and null again after stopService. The reads in execute,
    // downloadToFile and onCheck happen under lock.
    public T_REMOTE_SERVICE service = null;

    public final Class<T_REMOTE_SERVICE> serviceClass;

    public final Object lock = new Object();

    // Keyed by class name, so adding a second interceptor of the same class replaces the first.
    // For example, enableBodyLogging replaces the logging interceptor a subclass registered
    // earlier. Changes reach only clients built by later initService calls.
    public HashMap<String, Interceptor> interceptors = new HashMap<>();

    // The most recent callback from connectWithNetworkType, kept so that the next request can
    // unregister it first.
    private ConnectivityManager.NetworkCallback networkCallback;

    // The last client built. stopService cancels its running and queued calls.
    public OkHttpClient client;

    public RemoteService(Class<T_REMOTE_SERVICE> serviceClass, CommandService connectionManager) {
        this.serviceClass = serviceClass;
        this.connectionManager = connectionManager;
        // onInit stops the service and rebuilds it inside lock. stopService takes the same monitor
        // again, which Java allows on the same thread.
        this.connectionManager.setListener(new CommandService.Listener() {
            @Override
            public void onInit(Context context) throws CodedException {
                synchronized (lock) {
                    stop();
                    initService(context);
                }
            }

            @Override
            public void onConnect(Context context, String address, ResolverType resolverType, String port,
                                  UrlScheme urlScheme, NetworkType networkType) throws CodedException
            {
                // Only stops the service and saves the new settings. The service stays null until
                // a later onInit or onCheck builds it.
                reloadServiceWithConnectType(context, address, resolverType, port, urlScheme, networkType);
            }

            @Override
            public void onCheck(Context context) throws CodedException {
                synchronized (lock) {
                    if (service == null) {
                        initService(context);
                    }
                }
            }

            @Override
            public void stop() {
                stopService();
            }
        });
        // Runs inside this constructor, so subclass overrides execute before their own field
        // initialisers and constructor bodies. They may use interceptors, which is already
        // assigned.
        registerInterceptors();
    }
    public abstract com.google.gson.Gson getAuthenticator();

    public abstract void registerInterceptors();

    public final void stopService() {
        // Cancelling the dispatcher makes calls running on this client fail with an IOException in
        // execute or downloadToFile. The client field itself is kept.
        if(client != null) {
            client.dispatcher().cancelAll();
        }
        synchronized (lock) {
            if (service != null) {
                service = null;
            }
        }
    }

    // Builds an empty in-memory key store and adds, under alias 0, the device private key with the
    // terminal certificate as its chain. If the key or the certificate cannot be loaded, the
    // failure is only logged, and the factory is initialised from the store without that entry.
    public final KeyManager[] createKeyManagers(Context context) throws GeneralSecurityException {
        char[] pass = this.keyPassword.toCharArray();
        KeyStore ks = loadKeyStore(pass);
        try {
            ks.setKeyEntry(
                    "0",
                    KeyCertConverter.toPrivateKey(
                            AbstractTerminal.getInstance().getCryptoDevice().getRKL().getPrivateKey(context)
                    ),
                    pass,
                    new Certificate[]{
                            (KeyCertConverter.toCertificate(CertificateStore.loadTermCertificate(context)))
                    }
            );
        } catch (LoadPrivateKeyException loadPrivateKey) {
            Logger.getInstance().warn(tag, "Key manager failed to load private key. Load new certificates.");
        } catch (KeyStoreException | exceptions.LoadTermCertificateException loadException) {
            Logger.getInstance().warn(tag, "While loading private key has happened exception: " + Log.getStackTraceString(loadException));
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Uses the same password that protected the key entry, so the factory can read that entry.
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    // Puts the root certificate from CertificateStore under alias 0. When it cannot be loaded, the
    // stack trace is printed and the store stays empty.
    public final TrustManager[] createTrustManagers(Context context) throws GeneralSecurityException {
        char[] pass = this.keyPassword.toCharArray();
        KeyStore ks = loadKeyStore(pass);
        try {
            ks.setCertificateEntry(
                    "0",
                    KeyCertConverter.toCertificate(
                            CertificateStore.loadRootCertificate(context)
                    )
            );
        } catch (exceptions.LoadRootCertificateException e) {
            e.printStackTrace();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a key store makes its certificate entries the trust anchors.
        tmf.init(ks);
        return tmf.getTrustManagers();
    }

    // mapErrorType looks up the exact class, so inheritance plays no part. An
    // SSLHandshakeException maps to SSL_HANDSHAKE, while an unlisted subclass of SSLException maps
    // to NETWORK rather than SSL.
    public HashMap<Class<? extends Exception>, NetworkError> exceptionTypes = new HashMap<Class<? extends Exception>, NetworkError>() {
        {
            put(ConnectException.class,             NetworkError.CONNECTION);
            put(SocketTimeoutException.class,       NetworkError.SOCKET_TIMEOUT);
            put(SocketException.class,              NetworkError.SOCKET);
            put(okhttp3.internal.connection.RouteException.class,                       NetworkError.ROUTE);
            put(RuntimeException.class,             NetworkError.RUNTIME);
            put(UnknownHostException.class,         NetworkError.UNKNOWN_HOST);
            put(SSLPeerUnverifiedException.class,   NetworkError.SSL_PEER_UNVERIFIED);
            put(SSLHandshakeException.class,        NetworkError.SSL_HANDSHAKE);
            put(SSLProtocolException.class,         NetworkError.SSL_PROTOCOL);
            put(SSLException.class,                 NetworkError.SSL);
            put(UnknownServiceException.class,      NetworkError.UNKNOWN_SERVICE);
            put(okhttp3.internal.http2.ConnectionShutdownException.class,                       NetworkError.CONNECTION_SHUTDOWN);
            put(JsonParseException.class,                          NetworkError.JSON_SYNTAX);
            put(IncorrectMacException.class,        NetworkError.ARIA_INCORRECT_MAC);
        }
    };

    // Checks only the exception's own class, not its causes. For example, an IOException that
    // wraps a ConnectException maps to NETWORK.
    public final NetworkError mapErrorType(Exception e) {
        return exceptionTypes.containsKey(e.getClass()) ? exceptionTypes.get(e.getClass()) : NetworkError.NETWORK;
    }

    // As an inner class, each instance belongs to one RemoteService and createCall can read its
    // service. The base createCall returns null, which execute turns into a null result and
    // downloadToFile into false.
    public abstract class RequestFactory<T_RESPONSE> {
        public retrofit2.Call<T_RESPONSE> createCall() {
            return null;
        }
    }

    // Creates the call under lock and runs it synchronously outside the lock. It returns the body
    // only when the HTTP status is successful and the body is non-null.
    public <T_RESPONSE> T_RESPONSE execute(RequestFactory<T_RESPONSE> callFactory) throws CodedException {

        retrofit2.Call<T_RESPONSE> call;
        synchronized (lock) {
            if (this.service != null) {
                call = callFactory.createCall();
            }
            else
                throw new ServiceNotInitializedException();
        }
        // A factory that yields no call makes execute return null without sending any request.
        if (call == null)
            return null;
        Response<T_RESPONSE> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // A CodedException thrown from an interceptor arrives wrapped: find it among the causes and rethrow it
            int index = org.apache.commons.lang3.exception.ExceptionUtils.indexOfType(e, CodedException.class, 0);
            if (index != -1) {
                Throwable error = org.apache.commons.lang3.exception.ExceptionUtils.getThrowables(e)[index];
                if(error != null)
                    throw (CodedException)error;
            }
            // Any other exception is mapped by its exact class; for example, a
            // SocketTimeoutException becomes SOCKET_TIMEOUT.
            throw new ConnectionException(mapErrorType(e), 0);
        }
        T_RESPONSE result = response.body();
        // The status is checked before the body. A 404 throws HTTP_ERROR carrying the text 404,
        // and a 200 with no body throws EMPTY_RESPONSE.
        if (!response.raw().isSuccessful())
            throw new ConnectionException(
                    NetworkError.HTTP_ERROR,
                    String.valueOf(response.raw().code()),
                    0
            );
        else if (result == null)
            throw new ConnectionException(NetworkError.EMPTY_RESPONSE, 0);
        else
            return result;
    }

    // Turns a NetworkCapabilities transport constant into a name for log lines; any other value,
    // such as TRANSPORT_BLUETOOTH, gives UNDEFINED.
    public final String describeConnectionType(int type) {
        switch (type) {
            case NetworkCapabilities.TRANSPORT_WIFI:
                return NetworkType.WIFI.name();
            case NetworkCapabilities.TRANSPORT_CELLULAR:
                return NetworkType.GSM.name();
            case NetworkCapabilities.TRANSPORT_ETHERNET:
                return NetworkType.ETHERNET.name();
            default:
                return "UNDEFINED";
        }
    }

    // True only when the SIM reports SIM_STATE_READY; configureConnection uses it to reject GSM
    // before requesting a cellular network.
    public static boolean isSimReady(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // Loading with a null stream creates an empty store of the platform default type. An
    // IOException is raised as an AssertionError instead of a checked error.
    public final KeyStore loadKeyStore(char[] pass) throws GeneralSecurityException {
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, pass);
            return ks;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    // Trust managers are built before key managers, and a security failure in either becomes an
    // SSL ConnectionException. The null random source lets the platform choose its default.
    public final SSLContext createSslContext(Context context) throws ConnectionException {
        SSLContext sc = null;
        try {
            TrustManager[] tm = createTrustManagers(context);
            KeyManager[] km = createKeyManagers(context);
            sc = SSLContext.getInstance("TLS");
            sc.init(km, tm, null);
        } catch (GeneralSecurityException ex) {
            throw new ConnectionException(NetworkError.SSL, 0);
        }
        return sc;
    }

    public void addBaseInterceptor() {
        interceptors.put(LoggingInterceptor.class.getCanonicalName(), new LoggingInterceptor());
    }

    public void addDefaultInterceptor() {
        interceptors.put(ResultListener.class.getCanonicalName(), new ResultListener());
    }

    public void addLoggingInterceptor(okhttp3.logging.HttpLoggingInterceptor.Level level) {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(resolveLogLevel(level));
        interceptors.put(okhttp3.logging.HttpLoggingInterceptor.class.getCanonicalName(), loggingInterceptor);
    }

    // Requests a network with the given transport and blocks the calling thread for up to 5
    // seconds until one is available. When one is available, the builder's socket factory is bound
    // to that network, so sockets from the client go through it.
    public final void connectWithNetworkType(final Context context, final int networkType, final OkHttpClient.Builder builder) throws ConnectionException {
        final CountDownLatch latch = new CountDownLatch(1);

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
        networkRequestBuilder.addTransportType(networkType);

        // Only one request is kept at a time: the previous callback is unregistered before a new
        // one is registered.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger.getInstance().debug(tag, "ConnectionType: " + describeConnectionType(networkType) +
                                                                " onAvailable");
                // Runs on a system callback thread. Counting down the latch releases the caller
                // waiting below, which then builds the client with this socket factory.
                builder.socketFactory(network.getSocketFactory());
                latch.countDown();
            }

            @Override
            public void onLost(Network network) {
                Logger.getInstance().debug(tag, "ConnectionType: " + describeConnectionType(networkType) +
                                                                " onLost");
            }
        };
        connectivityManager.requestNetwork(networkRequestBuilder.build(), networkCallback);

        try {
            // A timeout and an interrupt both give CONNECTION_TYPE_UNAVAILABLE, and the interrupt
            // flag is restored so callers can still see it. In both cases the callback stays
            // registered until the next call replaces it.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                throw new ConnectionException(NetworkError.CONNECTION_TYPE_UNAVAILABLE, 0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionException(NetworkError.CONNECTION_TYPE_UNAVAILABLE, 0);
        }
    }

    public static boolean isEthernetConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }
    // Looks only at the active default network and compares it with the given legacy
    // ConnectivityManager type constant. For example, Wi-Fi that is connected while Ethernet is
    // the default gives false for TYPE_WIFI.
    public static boolean isNetworkTypeConnected(Context context, int typeEthernet) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == typeEthernet;
    }

    public static boolean isAnyHostTrusted(String s, SSLSession sslSession) {
        return true;
    }

    // A fresh key password is set first because both store helpers read keyPassword. Trust
    // managers are built a second time because the builder takes an X509TrustManager together with
    // the socket factory. If none is found, the builder keeps its default TLS settings.
    public final void configureSsl(Context context, OkHttpClient.Builder builder) throws ConnectionException {
        keyPassword = HexUtil.bytesToHex(RandomBytes.generate(16));
        SSLContext sslContext = createSslContext(context);
        TrustManager trustManager = null;
        try {
            TrustManager[] trustManagers = createTrustManagers(context);
            trustManager = (trustManagers != null && trustManagers.length > 0) ? trustManagers[0] : null;
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
        }
        if (trustManager != null) {
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManager);
            builder.hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        }
    }

    // PCH adds an AsapInterceptor instead of binding to a network. WIFI, GSM and ETHERNET first
    // check the matching state and fail fast with CONNECTION_TYPE_UNAVAILABLE, then bind to that
    // transport. Any other value, such as ANY, leaves the builder unchanged.
    public final void configureConnection(Context context, NetworkType type, OkHttpClient.Builder builder) throws ConnectionException {
        Logger.getInstance().debug(tag, "init connection type: " + type.name());
        switch (type) {
            case PCH:
                builder.addInterceptor(new AsapInterceptor(true));
                break;
            case WIFI:
                if (!isWifiConnected(context))
                    throw new ConnectionException(NetworkError.CONNECTION_TYPE_UNAVAILABLE, 0);
                connectWithNetworkType(context, NetworkCapabilities.TRANSPORT_WIFI, builder);
                break;
            case GSM:
                if (!isSimReady(context))
                    throw new ConnectionException(NetworkError.CONNECTION_TYPE_UNAVAILABLE, 0);
                connectWithNetworkType(context, NetworkCapabilities.TRANSPORT_CELLULAR, builder);
                break;
            case ETHERNET:
                if (!isEthernetConnected(context))
                    throw new ConnectionException(NetworkError.CONNECTION_TYPE_UNAVAILABLE, 0);
                connectWithNetworkType(context, NetworkCapabilities.TRANSPORT_ETHERNET, builder);
                break;
        }
    }

    // Passes ANY as the connection type, which configureConnection treats as no transport binding.
    public void reloadService(Context context, String address, ResolverType addressType, String port, UrlScheme urlScheme) throws CodedException {
        reloadServiceWithConnectType(context, address, addressType, port, urlScheme, NetworkType.ANY);
    }

    // Stops the current service and hands the new settings to the manager's state. It does not
    // rebuild, so execute throws ServiceNotInitializedException until onInit or onCheck runs
    // initService.
    public void reloadServiceWithConnectType(Context context, String address, ResolverType resolverType, String port,
                                             UrlScheme urlScheme, NetworkType connectType) throws CodedException {
        synchronized (lock) {
            Logger.getInstance().debug(tag,
                    String.format(
                            "Reload RemoteService. Address: %s " +
                                    "type: %s " +
                                    "port: %s " +
                                    "protocol: %s " +
                                    "connectType: %s",
                            address, resolverType, port, urlScheme, connectType
                    )
            );
            stopService();
            connectionManager.getState().saveSettings(context, address, resolverType, port, urlScheme, connectType);
        }
    }

    // Returns true only when the whole body was written. A missing service throws; a null call, a
    // failed HTTP status, a null body, a file that cannot be created or any IOException give
    // false.
    public boolean downloadToFile(
            RequestFactory<ResponseBody> callFactory,
            String filePath,
            String fileName,
            Canceller cancelSignal,
            boolean shouldAppendExisting) throws ServiceNotInitializedException
    {
        File file = null;
        InputStream resultStream = null;
        OutputStream outputStream = null;
        try {
            retrofit2.Call<ResponseBody> call;
            synchronized (lock) {
                if (this.service != null) {
                    call = callFactory.createCall();
                }
                else
                    throw new ServiceNotInitializedException();
            }
            if (call == null)
                return false;
            Response<ResponseBody> downloadFile = call.execute();
            if (downloadFile == null) {
                return false;
            }
            if (!downloadFile.raw().isSuccessful()) {
                return false;
            }
            ResponseBody httpResult = downloadFile.body();
            file = new File(filePath, fileName);

            if (httpResult != null) {
                // An existing file is reused, and shouldAppendExisting decides whether the new
                // bytes follow its content or replace it.
                boolean createdFile = file.exists();

                if (!createdFile) {
                    try {
                        createdFile = file.createNewFile();
                    } catch (IOException e) {
                        return false;
                    }
                    if (!createdFile) {
                        return false;
                    }
                }
                resultStream = httpResult.byteStream();

                outputStream = new FileOutputStream(file, shouldAppendExisting);
                int read = 0;
                byte[] bytes = new byte[4096];
                // Cancellation is checked before each read of up to 4096 bytes, so a chunk already
                // read is still written after the signal.
                while (!cancelSignal.cancelled() && (read = resultStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.flush();
                // read is -1 only when the stream ended. After cancellation it holds the last
                // chunk size, or 0 if nothing was read, so the result is false and the partial
                // file stays on disk.
                return read == -1;
            }
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on every path, and close errors are ignored so they cannot
            // replace the return value.
            try {
                if (resultStream != null)
                    resultStream.close();
            } catch (Exception ignore) {

            }
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception ignore) {

            }
        }
        return false;
    }

    public CommandService getConnectionManager() {
        return connectionManager;
    }

    public interface Canceller {
        boolean cancelled();
    }

    // BASIC stays BASIC. Any other requested level becomes BODY only when the global log level is
    // DEBUG or VERBOSE, and BASIC otherwise; enableBodyLogging under any other global level
    // therefore logs only BASIC.
    public final okhttp3.logging.HttpLoggingInterceptor.Level resolveLogLevel(okhttp3.logging.HttpLoggingInterceptor.Level level) {
        okhttp3.logging.HttpLoggingInterceptor.Level accessToWriteBytes = okhttp3.logging.HttpLoggingInterceptor.Level.BASIC;
        if(level != accessToWriteBytes) {
            LogLevel globalLogLevel = Logger.getInstance().getSettings().getLevel();
            accessToWriteBytes = (globalLogLevel == LogLevel.DEBUG || globalLogLevel == LogLevel.VERBOSE) ? okhttp3.logging.HttpLoggingInterceptor.Level.BODY : okhttp3.logging.HttpLoggingInterceptor.Level.BASIC;
        }
        return accessToWriteBytes;
    }

    public void enableBodyLogging() {
        addLoggingInterceptor(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
    }

    // Interceptors are added before the connection step, so a PCH AsapInterceptor comes after
    // them. SSL is configured only when the stored URL contains https:. onInit and onCheck call
    // this while holding lock, so a network wait in configureConnection blocks other users of lock
    // for up to 5 seconds.
    public final void initService(Context context) throws CodedException {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.writeTimeout(connectionManager.getState().getClientWriteTimeout(), TimeUnit.SECONDS);
        okBuilder.readTimeout(connectionManager.getState().getClientReadTimeout(), TimeUnit.SECONDS);

        for (Interceptor interceptor: interceptors.values()) {
            okBuilder.addInterceptor(interceptor);
        }

        if ( connectionManager.getState().getUrl(context).contains("https:"))
            configureSsl(context, okBuilder);

        configureConnection(context, connectionManager.getState().getConnectType(context), okBuilder);

        client = okBuilder.build();
        com.google.gson.Gson jsonAdapter = getAuthenticator();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(connectionManager.getState().getUrl(context));
        builder.client(client);
        if (jsonAdapter != null)
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(getAuthenticator()));
        Retrofit retrofit = builder.build();
        synchronized (lock) {
            // The service is published last, so execute never sees it while the client or Retrofit
            // instance is still being built.
            this.service = retrofit.create(serviceClass);
        }
    }
}
