/*
 * Base for GmsClient subclasses that keep listener-style callbacks. A FileResult created on the
 * main looper holds the registered ConnectionCallbacks and OnConnectionFailedListeners. Each
 * lifecycle override first lets GmsClient handle the event and then forwards it to that manager.
 * The registration queries and register and unregister calls all delegate to the same manager.
 */
package auth.internal;

import android.content.Context;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import org.jetbrains.annotations.NotNull;

@Deprecated
public abstract class DeprecatedServiceClient<T extends IInterface> extends GmsClient<T> {

    /**
     * Final and set in the constructor, so every override below can use it without a null check.
     */
    public final FileResult listenerManager;

    /**
     * Both listeners are registered before any connect call can be made on this instance; the
     * manager and the base class share the main looper.
     */
    public DeprecatedServiceClient(Context context, int localClientVersion, ClientSettings settings,
                ConnectionCallbacks connectedListener, OnConnectionFailedListener failedListener) {
        super(context, context.getMainLooper(), localClientVersion, settings);
        listenerManager = new FileResult(context.getMainLooper(), this);
        listenerManager.registerConnectionCallbacks(connectedListener);
        listenerManager.registerConnectionFailedListener(failedListener);
    }

    @Override
    public void onConnectedLocked(@NotNull T service) {
        // super runs first, so the manager hears of the connection only after the base class has
        // handled it; null is passed as the connection hint.
        super.onConnectedLocked(service);

        listenerManager.onServiceConnected(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);

        listenerManager.onConnectionFailed(result);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);

        listenerManager.onServiceDisconnected(cause);
    }

    @Override
    public void disconnect() {
        // The manager is disconnected before the base class, the reverse of the connect path,
        // where super runs before notifying.
        listenerManager.disconnect();
        super.disconnect();
    }

    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return listenerManager.isConnectionCallbacksRegistered(listener);
    }

    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return listenerManager.isConnectionFailedListenerRegistered(listener);
    }

    @Override
    public void checkAvailabilityAndConnect() {
        // enabled is set before super.checkAvailabilityAndConnect(), so it is already true while the
        // base class connects.
        listenerManager.enabled = true;
        super.checkAvailabilityAndConnect();
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        listenerManager.registerConnectionCallbacks(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        listenerManager.registerConnectionFailedListener(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        listenerManager.unregisterConnectionCallbacks(listener);
    }

    @Override
    public int getMinApkVersion() {
        // Always GOOGLE_PLAY_SERVICES_VERSION_CODE, independent of localClientVersion.
        return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        listenerManager.unregisterConnectionFailedListener(listener);
    }
}
