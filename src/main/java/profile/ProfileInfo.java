package profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * The GATT profile of a connected device: its services, as discovery found them.
 */
public class ProfileInfo {
    public final List<BluetoothGattService> services = new ArrayList<>();

    public ProfileInfo(List<BluetoothGattService> services) {
        if (services != null) this.services.addAll(services);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (BluetoothGattService service : services) {
            sb.append("Service: ").append(service.getUuid()).append('\n');
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                sb.append("  Characteristic: ").append(c.getUuid()).append('\n');
            }
        }
        return sb.toString();
    }
}
