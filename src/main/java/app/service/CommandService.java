/*
 * Contract for a command service's lifecycle: init, connect, start, checkInit and stop, plus
 * handleError, which may throw a CodedException. A Listener with matching stop, connect, check and
 * init callbacks is attached through setListener.
 */
package app.service;

import android.content.Context;

import app.config4.SettingsBase;
import app.error.CodedException;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

public interface CommandService {

    /**
     * Callback set that mirrors the service's own lifecycle methods; it is supplied through
     * setListener.
     */
    interface Listener {
        void stop();

        void onConnect(Context context, String address, ResolverType addressType, String port, UrlScheme protocol, NetworkType connectType) throws CodedException;

        void onCheck(Context context) throws CodedException;

        void onInit(Context context) throws CodedException;
    }

    void init(Context context);
    void start();
    SettingsBase getState();

    void connect(Context context, String address, ResolverType addressType, String port, UrlScheme protocol, NetworkType connectType) throws CodedException;

    void setListener(Listener listener);

    void handleError(Context context, CodedException ce) throws CodedException;

    void checkInit(Context context) throws CodedException;

    void stop();
}
