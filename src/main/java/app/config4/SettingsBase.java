package app.config4;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.ConnectionConfig;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

/**
 * The connection settings a connection manager hands to its RemoteService: address (IP or DNS
 * name), port, scheme and network type, kept in the app's shared preferences under the keys of
 * the subclass, and the HTTP client timeouts.
 */
public abstract class SettingsBase {

    public static final String PREFS_NAME = "CONNECTION_SETTINGS";
    public static final long CLIENT_TIMEOUT_SECONDS = 60L;

    protected abstract String ipKey();

    protected abstract String dnsKey();

    protected abstract String portKey();

    protected abstract String protocolKey();

    protected abstract String addressTypeKey();

    protected abstract String connectTypeKey();

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveSettings(Context context, String address, ResolverType addressType, String port,
                             UrlScheme protocol, NetworkType connectType) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString(addressTypeKey(), addressType == null ? null : addressType.name());
        editor.putString(addressType == ResolverType.DNS ? dnsKey() : ipKey(), address);
        editor.putString(portKey(), port);
        editor.putString(protocolKey(), protocol == null ? null : protocol.scheme);
        editor.putString(connectTypeKey(), connectType == null ? null : connectType.name());
        editor.commit();
    }

    public ResolverType getAddressType(Context context) {
        String type = prefs(context).getString(addressTypeKey(), null);
        return type == null ? null : ResolverType.fromName(type);
    }

    public String getIpAddress(Context context) {
        return prefs(context).getString(ipKey(), null);
    }

    public String getDnsAddress(Context context) {
        return prefs(context).getString(dnsKey(), null);
    }

    public String getPort(Context context) {
        return prefs(context).getString(portKey(), null);
    }

    public UrlScheme getProtocol(Context context) {
        String scheme = prefs(context).getString(protocolKey(), null);
        return scheme == null ? null : UrlScheme.fromScheme(scheme);
    }

    public NetworkType getConnectType(Context context) {
        String type = prefs(context).getString(connectTypeKey(), null);
        return type == null ? NetworkType.ANY : NetworkType.fromName(type);
    }

    /**
     * The base URL of the service, e.g. "http://127.0.0.1:8080"; "" while nothing is configured.
     */
    public String getUrl(Context context) {
        String host = getAddressType(context) == ResolverType.DNS ? getDnsAddress(context) : getIpAddress(context);
        return ConnectionConfig.buildUrl(host, getPort(context), getProtocol(context));
    }

    public long getClientWriteTimeout() {
        return CLIENT_TIMEOUT_SECONDS;
    }

    public long getClientReadTimeout() {
        return CLIENT_TIMEOUT_SECONDS;
    }
}
