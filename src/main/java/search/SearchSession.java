/*
 * Base for search sessions that relay events to a single listener; create returns a concrete
 * session for a numeric type.
 */
package search;

import android.bluetooth.BluetoothAdapter;

import ble.BleScanner;
import app.bluetooth.scan.BluetoothDiscoverer;
import listener.SearchListener;

public class SearchSession {

    public SearchListener listener;
    public BluetoothAdapter adapter;

    public SearchSession() {
    }

    public SearchSession(int type) {
    }

    /**
     * Type 1 gives the instance from BluetoothDiscoverer's holder and type 2 the one from
     * BleScanner's holder; any other value throws IllegalStateException.
     */
    public static SearchSession create(int type) {
        switch (type) {
            case 1:
                return BluetoothDiscoverer.DiscovererHolder.getInstance();
            case 2:
                return BleScanner.InstanceHolder.getInstance();
            default:
                String err = String.format("unknown search type %d", type);
                throw new IllegalStateException(err);
        }
    }

    /**
     * Each notify method does nothing when no listener is set, so events that come after stop or
     * reset are dropped.
     */
    public void notifyResult(CardReader reader) {
        if (listener != null) {
            listener.onResult(reader);
        }
    }

    public final void notifyFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public final void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public final void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void start(SearchListener listener) {
        // The listener must be stored before notifyStart, or the null check would drop onStart.
        this.listener = listener;
        notifyStart();
    }

    public void stop() {
        notifyFinish();
        listener = null;
    }

    public void reset() {
        notifyCancel();
        listener = null;
    }
}
