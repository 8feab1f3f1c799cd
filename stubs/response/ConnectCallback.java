// Stand-in for the BLE client library's connect response (BluetoothKit-style): code 0 and the
// device's GATT profile (profile.ProfileInfo) on success, a negative code and null on failure.
package response;

public interface ConnectCallback {
    void onResponse(int code, Object data);
}
