/*
 * Reports a GATT status code together with the new connection state.
 */
package bluetooth.callback;

public interface ConnectionStateCallback extends GattCallback {

    public void onConnectionStateChange(int gattStatus, int newState);

}
