/*
 * Reports an MTU change, taking the GATT status before the new MTU value.
 */
package bluetooth.callback;

public interface MtuCallback extends GattCallback {

    public void onMtuChanged(int gattStatus, int mtu);

}
