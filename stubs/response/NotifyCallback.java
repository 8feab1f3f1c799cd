// Stand-in for the BLE client library's notify response (BluetoothKit-style): the result of
// subscribing, then every notified value of the characteristic.
package response;

import java.util.UUID;

public interface NotifyCallback {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
