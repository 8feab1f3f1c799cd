/*
 * Signals service discovery with no arguments, so no status or service list is passed.
 */
package bluetooth.callback;

public interface ServicesCallback extends GattCallback {
    public void onServicesDiscovered();
}
