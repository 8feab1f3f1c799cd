// Stand-in for Play services' GmsClientEventManager (an internal class of play-services-base, served only
// under an obfuscated name): keeps a client's connection listeners and tells them of its connection events
// on the client's looper.
package auth.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.List;

public final class FileResult {

    /** While false (after disconnect), no event reaches the listeners. */
    public volatile boolean enabled;

    private final Handler handler;
    private final BaseGmsClient<?> client;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

    public FileResult(Looper looper, BaseGmsClient<?> client) {
        this.handler = new Handler(looper);
        this.client = client;
    }

    /** A listener registered while the client is connected hears of the connection at once (on the looper). */
    public void registerConnectionCallbacks(final ConnectionCallbacks listener) {
        synchronized (connectionCallbacks) {
            if (connectionCallbacks.contains(listener)) {
                return;
            }
            connectionCallbacks.add(listener);
        }
        if (client.isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (enabled && client.isConnected() && isConnectionCallbacksRegistered(listener)) {
                        listener.onConnected(client.getConnectionHint());
                    }
                }
            });
        }
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        synchronized (failedListeners) {
            if (!failedListeners.contains(listener)) {
                failedListeners.add(listener);
            }
        }
    }

    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        synchronized (connectionCallbacks) {
            return connectionCallbacks.contains(listener);
        }
    }

    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        synchronized (failedListeners) {
            return failedListeners.contains(listener);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        synchronized (connectionCallbacks) {
            connectionCallbacks.remove(listener);
        }
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        synchronized (failedListeners) {
            failedListeners.remove(listener);
        }
    }

    /** The client connected: each registered callback hears of it while the client stays connected. */
    public void onServiceConnected(Bundle connectionHint) {
        for (ConnectionCallbacks listener : snapshot(connectionCallbacks)) {
            if (!enabled || !client.isConnected()) {
                return;
            }
            listener.onConnected(connectionHint);
        }
    }

    public void onServiceDisconnected(int cause) {
        for (ConnectionCallbacks listener : snapshot(connectionCallbacks)) {
            if (!enabled) {
                return;
            }
            listener.onConnectionSuspended(cause);
        }
    }

    public void onConnectionFailed(ConnectionResult result) {
        for (OnConnectionFailedListener listener : snapshot(failedListeners)) {
            if (!enabled) {
                return;
            }
            listener.onConnectionFailed(result);
        }
    }

    /** Stops all further events until enabled is set again. */
    public void disconnect() {
        enabled = false;
    }

    private static <L> List<L> snapshot(List<L> listeners) {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
