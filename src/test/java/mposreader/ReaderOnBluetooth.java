package mposreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import app.message2.ApduParser;
import comm2.CommBluetooth;

/**
 * Test helper: puts the reader stand-in at the far end of the RFCOMM socket that the Bluetooth
 * link (comm2.CommBluetooth) opens next, as soon as it is open, so that the adapter's first
 * commands after connecting already reach it.
 */
public class ReaderOnBluetooth {
    volatile StreamEnd end;
    final Thread watcher;

    public ReaderOnBluetooth(final MposReaderStandIn reader) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ApduParser.channel = null;
        watcher = new Thread(() -> {
            while (end == null && !Thread.currentThread().isInterrupted()) {
                ApduParser.Channel link = ApduParser.channel;
                if (link instanceof CommBluetooth && ((CommBluetooth) link).socket != null) {
                    ShadowBluetoothSocket socket = shadowOf(((CommBluetooth) link).socket);
                    end = StreamEnd.attach(reader, socket.getOutputStreamSink(), socket.getInputStreamFeeder());
                    return;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "reader plug");
        watcher.setDaemon(true);
        watcher.start();
    }

    public boolean plugged() {
        return end != null;
    }

    public void unplug() {
        watcher.interrupt();
        if (end != null) end.stop();
    }
}
