/*
 * Command service without connection switching: connect, checkInit and stop are forwarded to the
 * listener when one is set, and the remaining calls do nothing. getState returns one
 * DefaultSettings instance held for the manager's lifetime.
 */
package app.service;

import android.content.Context;

import app.config4.DefaultSettings;
import app.config4.SettingsBase;
import app.error.CodedException;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

public class DefaultConnectionManager implements CommandService {

    /**
     * Returned by getState as this manager's settings object.
     */
    public final DefaultSettings logger = new DefaultSettings();
    public CommandService.Listener callback = null;

    @Override
    public void init(Context context) {
        //do nothing
    }

    @Override
    public void connect(Context context, String address, ResolverType addressType, String port, UrlScheme protocol, NetworkType connectionType) throws CodedException {
        if (callback != null){
            callback.onConnect(context,address,addressType,port,protocol,connectionType);
        }
    }

    @Override
    public void setListener(CommandService.Listener remoteServiceCallback) {
        callback = remoteServiceCallback;
    }

    /**
     * Returns without rethrowing, so the error passed in does not propagate from here.
     */
    @Override
    public void handleError(Context context, CodedException error) throws CodedException {
        //do nothing
    }

    @Override
    public void checkInit(Context context) throws CodedException {
        // With no listener set, no check happens and the call simply returns.
        if (callback != null) {
            callback.onCheck(context);
        }
    }

    @Override
    public void start() {
        //do nothing
    }

    @Override
    public void stop() {
        if (callback != null) {
            callback.stop();
        }
    }

    @Override
    public SettingsBase getState() {
        return logger;
    }
}
