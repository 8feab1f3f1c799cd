package gate;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;

import app.message2.ApduParser;

/**
 * Runs before every RFCOMM connect attempt: a running discovery slows the connect down, so it is
 * stopped; a cancelled session (ApduParser.stopFlag) ends the attempt with an IOException.
 */
public class DeviceGate {
    public static void prepare() throws IOException {
        if (ApduParser.stopFlag) throw new IOException("connect cancelled");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
    }
}
