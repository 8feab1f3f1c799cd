/*
 * Wraps a non-null Dock and turns each RemoteException into a printed stack trace plus a fallback
 * result, so callers never handle binder errors: read gives -1, the boolean calls give false and
 * reset returns quietly.
 */
package dock;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

public class DockClient {

    public final Dock service;

    public DockClient(Dock service) {
        Objects.requireNonNull(service);
        this.service = service;
    }

    public int read(byte[] buffer, int offset) {
        int length = 0;
        try {
            // The second argument is passed on as the Dock timeout.
            length = service.read(buffer, offset);
        } catch (RemoteException e) {
            e.printStackTrace();
            length = -1;
        }
        return length;
    }

    public void reset() {
        try {
            service.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean sendCommand(Command command, int code, Bundle params) {
        boolean result = false;
        try {
            // code is passed on as the Dock timeout argument.
            result = service.sendCommand(command, code, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean writeBytes(byte[] data) {
        boolean result = false;
        try {
            result = service.write(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isReady() {
        boolean isReady = false;
        try {
            isReady = service.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isReady;
    }
}
