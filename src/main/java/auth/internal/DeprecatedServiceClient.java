package auth.internal;

import android.content.Context;
import android.os.IInterface;

import api.ApiClient.ConnectionCallbacks;
import api.ApiClient.ConnectionFailedListener;
import app.common.ConnectionResult;
import app.common.ServiceVersion;
import org.jetbrains.annotations.NotNull;

/**
 * Base client that forwards every connection event to listenerManager, which runs on the main
 * looper.
 */
@Deprecated
public abstract class DeprecatedServiceClient<T extends IInterface> extends AbstractServiceClient<T> {

    public final FileResult listenerManager;

    public DeprecatedServiceClient(Context context, int localClientVersion, ClientSettings settings,
                ConnectionCallbacks connectedListener, ConnectionFailedListener failedListener) {
        // Base client and listener manager share the main looper, so callbacks arrive on the main
        // thread.
        super(context, context.getMainLooper(), localClientVersion, settings);
        listenerManager = new FileResult(context.getMainLooper(), this);
        listenerManager.registerConnectionCallbacks(connectedListener);
        listenerManager.registerConnectionFailedListener(failedListener);
    }

    @Override
    public void onServiceConnected(@NotNull T service) {
        // Base state is updated first, then listeners are told; the connection hint passed to them
        // is null.
        super.onServiceConnected(service);

        listenerManager.onServiceConnected(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);

        listenerManager.onConnectionFailed(result);
    }

    @Override
    public void onServiceDisconnected(int cause) {
        super.onServiceDisconnected(cause);

        listenerManager.onServiceDisconnected(cause);
    }

    @Override
    public void disconnect() {
        // Listener manager is disconnected before the base client, keeping this order.
        listenerManager.disconnect();
        super.disconnect();
    }

    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return listenerManager.isConnectionCallbacksRegistered(listener);
    }

    public boolean isConnectionFailedListenerRegistered(ConnectionFailedListener listener) {
        return listenerManager.isConnectionFailedListenerRegistered(listener);
    }

    @Override
    public void onStart() {
        // enabled is set before super.onStart(), so it is already true while the base class
        // starts.
        listenerManager.enabled = true;
        super.onStart();
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        listenerManager.registerConnectionCallbacks(listener);
    }

    public void registerConnectionFailedListener(ConnectionFailedListener listener) {
        listenerManager.registerConnectionFailedListener(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        listenerManager.unregisterConnectionCallbacks(listener);
    }

    @Override
    public int getServiceVersion() {
        // Always ServiceVersion.VERSION, independent of localClientVersion.
        return ServiceVersion.VERSION;
    }

    public void unregisterConnectionFailedListener(ConnectionFailedListener listener) {
        listenerManager.unregisterConnectionFailedListener(listener);
    }
}
