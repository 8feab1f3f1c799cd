/*
 * Walks a queue of connection parameters produced by a switcher, handing each to the listener
 * until one connects, and records the id of the one that worked. start must run before checkInit,
 * which builds the queue once per start and connects to its first entry. connectCurrent and
 * handleError call each other to fall through the queue on failure. stop clears both flags, so the
 * next checkInit after another start rebuilds the queue.
 */
package app.service;

import android.content.Context;

import app.config4.ConfigurableSettings;
import app.config4.SettingsBase;
import app.connection.ConnectionDao;
import app.connection2.ConnectionParameters;
import app.data.ObjectDatabaseHolder;
import app.error.CodedException;
import app.log.Logger;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;
import connection.settings.ConnectionSettings;
import switcher.ConnectionSwitcher;
import switcher.ConnectionSwitcherFactory;
import switcher.DefaultSwitcher;
import switcher.SwitcherFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class AriaConnectionManager implements CommandService {
    public static final String TAG = AriaConnectionManager.class.getSimpleName();

    public final ConnectionDao settings = ObjectDatabaseHolder.getInstance().getService().getConnectionDao();
    /**
     * True once checkInit has connected; cleared when the queue runs out and on stop.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by start and cleared by stop; checkInit does nothing while it is false.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final ConfigurableSettings state = new ConfigurableSettings();
    public CommandService.Listener callback = null;
    /**
     * Placeholder until checkInit replaces it with a switcher from the factory.
     */
    public ConnectionSwitcher connectionQueue = new DefaultSwitcher();
    public final SwitcherFactory factory = new ConnectionSwitcherFactory();

    /**
     * Set by checkInit and handleError from connectionQueue.next() and read by connectCurrent and
     * init, so both of those need checkInit to have run first.
     */
    public ConnectionParameters currentConnection = null;

    @Override
    public SettingsBase getState() {
        return state;
    }

    @Override
    public void connect(Context context, String address, ResolverType addressType, String port, UrlScheme protocol, NetworkType connectionType) throws CodedException {
        // Without a listener this returns quietly, and connectCurrent treats the connection as
        // made.
        if (callback != null) {
            callback.onConnect(context, address, addressType, port, protocol, connectionType);
        }
    }

    @Override
    public void setListener(CommandService.Listener remoteServiceCallback) {
        callback = remoteServiceCallback;
    }

    // moves on to the next connection; rethrows the original error once no connection is left
    @Override
    public void handleError(Context context, CodedException error) throws CodedException {
        try {
            Logger.getInstance().debug(TAG, "onError");
            // The stored success id is cleared before the next entry is tried, so a run that ends
            // in failure leaves none recorded.
            ConnectionSettings.getInstance().setSuccessConnectionId(context, null);
            currentConnection = connectionQueue.next();
            connectCurrent(context);
        } catch (CodedException ex) {
            // Clearing the flag lets a later checkInit rebuild the queue, provided started is
            // still set.
            initialized.set(false);
            // This catch sees failures of next() and of the nested connectCurrent. Trace: entry
            // one throws e1, entry two throws e2, and the queue is then empty; the inner call
            // rethrows e2, this outer catch receives it and rethrows e1, so the caller sees the
            // first error.
            throw error;
        }
    }

    public final void connectCurrent(Context context) throws CodedException {
        try {
            connect(context, currentConnection.getAddress(), currentConnection.getAddressType(), currentConnection.getPort(), currentConnection.getProtocol(), currentConnection.getConnectionType());
            if (callback != null) {
                callback.onInit(context);
            }
        } catch (CodedException error) {
            // Any CodedException from connect or onInit goes to handleError, which may call back
            // here with the next entry.
            handleError(context, error);
        }
    }

    @Override
    public void checkInit(Context context) throws CodedException {
        // Does nothing before start or after a successful run; after stop both flags are false
        // again.
        if (!initialized.get() && started.get()) {
            Logger.getInstance().debug(TAG, "init");
            connectionQueue = factory.createSwitcher(context);
            connectionQueue.init(context);
            currentConnection = connectionQueue.next();
            connectCurrent(context);
            // Skipped when connectCurrent throws, since handleError has already cleared
            // initialized by then.
            initialized.set(true);
        }
    }

    @Override
    public void init(Context context) {
        ConnectionSettings connectionSettings = ConnectionSettings.getInstance();
        String successId = connectionSettings.getSuccessConnectionId(context);
        String currentId = currentConnection.getConnectionId();
        // Writes only when the stored id is missing or different, so repeated successes on one
        // connection store it once; currentConnection must already be set here.
        if (successId == null || !successId.equals(currentId)) {
            Logger.getInstance().debug(TAG, "onSuccess saveSuccessConnection: " + currentConnection.toString());
            connectionSettings.setSuccessConnectionId(context, currentId);
        }
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "start");
        started.set(true);
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "stop");
        initialized.set(false);
        started.set(false);
        if (callback != null) {
            callback.stop();
        }
    }
}
