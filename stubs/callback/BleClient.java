// Stand-in for the BLE client library (BluetoothKit-style BluetoothClient) that comm2.BleComm
// drives: connects to a device by address over the platform's BluetoothGatt, writes to and
// subscribes to characteristics, and reports connect-state changes (0x10 connected, 0x20
// disconnected) to the registered listeners.
package callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import bluetooth.callback.NamedIntCallback;
import options.ConnectParams;
import profile.ProfileInfo;
import response.CloseCallback;
import response.ConnectCallback;
import response.MtuCallback;
import response.NotifyCallback;
import response.WriteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleClient {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTED = 0;
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final Context context;
    final Map<String, Link> links = new HashMap<>();
    final Map<String, List<NamedIntCallback>> listeners = new HashMap<>();

    public BleClient(Context context) {
        this.context = context;
    }

    class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        boolean connected;
        ConnectCallback connectCallback;
        WriteCallback writeCallback;
        MtuCallback mtuCallback;
        final Map<UUID, NotifyCallback> notify = new HashMap<>();

        Link(String mac) {
            this.mac = mac;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            if (connected) {
                g.discoverServices();
            } else {
                report(mac, STATUS_DISCONNECTED);
                answerConnect(-1, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                report(mac, STATUS_CONNECTED);
                answerConnect(0, new ProfileInfo(g.getServices()));
            } else {
                answerConnect(-1, null);
            }
        }

        void answerConnect(int code, ProfileInfo profile) {
            ConnectCallback c = connectCallback;
            connectCallback = null;
            if (c != null) c.onResponse(code, profile);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            WriteCallback c = writeCallback;
            if (c != null) c.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            NotifyCallback c = notify.get(ch.getUuid());
            if (c != null) c.onNotify(ch.getService().getUuid(), ch.getUuid(), value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            MtuCallback c = mtuCallback;
            mtuCallback = null;
            if (c != null) c.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, mtu);
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            if (gatt == null || gatt.getService(service) == null) return null;
            return gatt.getService(service).getCharacteristic(character);
        }
    }

    void report(String mac, int status) {
        List<NamedIntCallback> list = listeners.get(mac);
        if (list == null) return;
        for (NamedIntCallback l : new ArrayList<>(list)) l.invoke(mac, status);
    }

    public void registerConnectListener(String mac, NamedIntCallback listener) {
        List<NamedIntCallback> list = listeners.computeIfAbsent(mac, k -> new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public void registerStatusListener(String mac, NamedIntCallback listener) {
        registerConnectListener(mac, listener);
    }

    public void connect(String mac, ConnectParams params, ConnectCallback callback) {
        Link link = links.get(mac);
        if (link != null && link.connected) {
            callback.onResponse(0, new ProfileInfo(link.gatt.getServices()));
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.onResponse(-1, null);
            return;
        }
        link = new Link(mac);
        link.connectCallback = callback;
        links.put(mac, link);
        link.gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, link);
        if (link.gatt == null) link.answerConnect(-1, null);
    }

    public int getConnectState(String mac) {
        Link link = mac == null ? null : links.get(mac);
        return link != null && link.connected ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    public void disconnect(String mac) {
        Link link = mac == null ? null : links.remove(mac);
        if (link == null) return;
        link.connected = false;
        if (link.gatt != null) {
            link.gatt.disconnect();
            link.gatt.close();
        }
        report(mac, STATUS_DISCONNECTED);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, WriteCallback callback) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic ch = link == null ? null : link.find(service, character);
        if (ch == null) {
            callback.onResponse(-1);
            return;
        }
        link.writeCallback = callback;
        int status = link.gatt.writeCharacteristic(ch, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (status != BluetoothGatt.GATT_SUCCESS) callback.onResponse(-1);
    }

    public void enableNotify(String mac, UUID service, UUID character, NotifyCallback callback) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic ch = link == null ? null : link.find(service, character);
        if (ch == null || !link.gatt.setCharacteristicNotification(ch, true)) {
            callback.onResponse(-1);
            return;
        }
        link.notify.put(character, callback);
        BluetoothGattDescriptor ccc = ch.getDescriptor(CCC);
        if (ccc != null) link.gatt.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        callback.onResponse(0);
    }

    public void disableNotify(String mac, UUID service, UUID character, CloseCallback callback) {
        Link link = mac == null ? null : links.get(mac);
        BluetoothGattCharacteristic ch = link == null ? null : link.find(service, character);
        if (ch == null) {
            callback.onResponse(-1);
            return;
        }
        link.notify.remove(character);
        link.gatt.setCharacteristicNotification(ch, false);
        callback.onResponse(0);
    }

    public void requestMtu(String mac, int mtu, MtuCallback callback) {
        Link link = mac == null ? null : links.get(mac);
        if (link == null || link.gatt == null || !link.gatt.requestMtu(mtu)) {
            callback.onResponse(-1, null);
            return;
        }
        link.mtuCallback = callback;
    }
}
