/*
 * Reports a descriptor write with only the descriptor and its GATT status; unlike characteristic
 * writes, no value bytes come back.
 */
package bluetooth.callback;

import android.bluetooth.BluetoothGattDescriptor;

public interface DescriptorWriteCallback extends GattCallback
{
    public void		onDescriptorWrite		(BluetoothGattDescriptor 								descriptor,
                                             int 													gattStatus);

}
