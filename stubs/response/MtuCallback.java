// Stand-in for the BLE client library's MTU response (BluetoothKit-style): code and the new MTU.
package response;

public interface MtuCallback {
    void onResponse(int code, Object data);
}
