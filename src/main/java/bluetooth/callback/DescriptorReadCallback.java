/*
 * Reports a descriptor read: the descriptor, its GATT status code and the bytes read.
 */
package bluetooth.callback;

import android.bluetooth.BluetoothGattDescriptor;

public interface DescriptorReadCallback extends GattCallback {

    public void		onDescriptorRead		(BluetoothGattDescriptor 	descriptor,
                                             int 						gattStatus,
                                             byte[] 					value);


}
