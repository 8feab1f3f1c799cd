// Stand-in for the BLE client library's response callback (BluetoothKit-style) that BleComm uses:
// the result code of one close request (0 = success).
package response;

public interface CloseCallback {
    void onResponse(int code);
}
