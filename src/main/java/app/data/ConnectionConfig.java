package app.data;

import android.content.Context;

import app.exceptions.ConnectionSetupException;
import app.network.ResolverType;
import app.network.UrlScheme;

/**
 * Базовый класс реализующий объект настроек подключения
 */
public abstract class ConnectionConfig {

    public final String tag = getClass().getCanonicalName();

    public boolean connected = false;

    public final Object lock = new Object();

    public long connectTimeout;

    public long readTimeout;

    public static String buildUrl(String host, String port, UrlScheme scheme) {
        if (host == null || host.isEmpty() || scheme == null)
            return "";
        if (port != null && !port.isEmpty())
            return String.format("%1$s://%2$s:%3$s", scheme.scheme,
                    host, port);
        return String.format("%1$s://%2$s", scheme.scheme,
                host);
    }

    public void connect(Context context, String host, ResolverType resolverType,
                        String port, UrlScheme urlScheme) throws ConnectionSetupException {
        // Saving comes before applying so that applyConnection reads the new values. Unlike
        // connectIfNeeded, connect leaves the connected flag untouched.
        synchronized (lock) {
            saveConnection(context, host, resolverType, port, urlScheme);
            applyConnection(context);
        }
    }

    public void connectIfNeeded(Context context) throws ConnectionSetupException {
        synchronized (lock) {
            // connected is set only after applyConnection returns, so a thrown
            // ConnectionSetupException leaves it false and the next call tries again.
            if (!connected) {
                applyConnection(context);
                connected = true;
            }
        }
    }

    public abstract void applyConnection(Context context) throws ConnectionSetupException;

    public abstract void saveConnection(Context context,
                                                 String host,
                                                 ResolverType resolverType,
                                                 String port,
                                                 UrlScheme urlScheme);

    public abstract void reset();

    public abstract com.google.gson.Gson buildGson();

    public abstract String getStoredValue(Context context, String property);

    public abstract String getValueOrDefault(Context context, String property, String defaultValue);

    public abstract UrlScheme getProtocol(Context context);

    public abstract ResolverType getAddressType(Context context);

    public abstract String getAddress(Context context);

    public abstract String getPort(Context context);

    public abstract String getDnsAddress(Context context);

    public abstract String getIpAddress(Context context);

    public interface CancelSignal {
        boolean cancelled();
    }
}
