/*
 * Keeps the device behind DeviceApi connected, trying USB HID first and falling back to Bluetooth.
 * Construction sets HID mode, registers USB attach/detach and Bluetooth discovery receivers, tries
 * a USB connect, then starts a loop that runs Bluetooth discovery every 10 seconds while no link
 * is up. Discovered devices named with the "MF67" prefix are connected by address, and USB attach
 * or detach switches the connection type back and forth. Each connect runs in its own IO coroutine
 * and drops any existing link first. showQR also shows or clears a QR code on the device.
 */
package app.pinpad.mp70

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Parcelable
import app.log.Logger
import app.qrcode.DeviceApi
import app.qrcode.PosConstants.ConnectionType
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceConnector(
    val context: Context
) {

    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var btReceiver: BtFoundReceiver? = null

    init {
        // HID is set before anything else so the first connect attempt in connectByUsb goes over
        // USB.
        DeviceApi.setConnectionType(context, ConnectionType.HID, 0)
        // Receivers are registered before the first connect so attach and detach events are caught
        // from the start. connectByUsb launches its own coroutine, so the discovery loop starts
        // without waiting for the connect result.
        CoroutineScope(Dispatchers.IO).launch {
            registerUsbReceiver()
            registerBtReceiver()
            connectByUsb(context)
            startDiscoveryProcess()
        }
    }

    private fun connectByUsb(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            if (DeviceApi.isConnected) {
                // disconnect first before connecting again
                DeviceApi.disconnect()
            }

            val connectResp = DeviceApi.connect("")
            if (connectResp.ok) {
                Logger.getInstance().verbose(TAG, "Connected by USB")
            } else {
                Logger.getInstance().verbose(TAG, "Connection by USB failed")
                // On failure, Bluetooth is switched on and the type set to BLUETOOTH, so a later
                // connect from BtFoundReceiver goes over Bluetooth.
                bluetoothAdapter.enable()
                DeviceApi.setConnectionType(context, ConnectionType.BLUETOOTH, 0)
            }
            DeviceApi.log("connected by usb", 5, false, true)
        }
    }

    private fun connectDeviceByBt(address: String) {
        CoroutineScope(Dispatchers.IO).launch {
            if (DeviceApi.isConnected) {
                // disconnect first before connecting again
                DeviceApi.disconnect()
            }

            // The address comes from a device that BtFoundReceiver matched during discovery.
            val connectResp = DeviceApi.connect(address)
            if (connectResp.ok) {
                Logger.getInstance().verbose(TAG, "Connected by bluetooth")
                DeviceApi.log("connected by bluetooth", 5, false, true)
            }
        }
    }

    @OptIn(ExperimentalEncodingApi::class)
    fun showQR(qrCode: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (qrCode != null) {
                // qrCode arrives Base64-encoded, and the decoded bytes are read as UTF-8 text. A
                // null qrCode clears the QR code instead.
                val bytes = Base64.decode(qrCode)
                DeviceApi.showQr(bytes.toString(Charsets.UTF_8), 30)
            } else {
                DeviceApi.clearQr()
            }
        }
    }

    private fun registerBtReceiver() {
        try {
            btReceiver = BtFoundReceiver()

            val intentFilter = IntentFilter()
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
            // Any registration error is swallowed, which leaves only USB events and the discovery
            // loop active.
            context.registerReceiver(btReceiver, intentFilter)
        } catch (ex: Exception) {

        }
    }

    private fun registerUsbReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            context.registerReceiver(UsbEventReceiver(), filter)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun startDiscoveryProcess() {
        CoroutineScope(Dispatchers.IO).launch {
            // The loop never ends or gets cancelled. Every 10000 ms it starts discovery while
            // disconnected, so found devices reach BtFoundReceiver, and it cancels any running
            // discovery once connected.
            while (true) {
                if (!DeviceApi.isConnected) {
                    bluetoothAdapter.startDiscovery()
                } else {
                    if (bluetoothAdapter.isDiscovering) {
                        bluetoothAdapter.cancelDiscovery()
                    }
                }
                delay(10000)
            }
        }
    }

    // NAME SHOULD START WITH MF67
    private inner class BtFoundReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == BluetoothDevice.ACTION_FOUND) {
                    val btDevice =
                        intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice?

                    val name = btDevice?.name
                    // A device with a null name is skipped. Each matching broadcast starts a new
                    // connect, and that connect disconnects any current link first.
                    if (name != null && name.startsWith("MF67")) {
                        val address = btDevice.address
                        connectDeviceByBt(address)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private inner class UsbEventReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.getInstance().debug(TAG, "ACTION_USB_DEVICE_ATTACHED")
                    // On attach, Bluetooth is disabled and the type set back to HID before
                    // connecting over USB.
                    DeviceApi.resetDevice()
                    bluetoothAdapter.disable()
                    DeviceApi.setConnectionType(context, ConnectionType.HID, 0)
                    connectByUsb(context)
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.getInstance().debug(TAG, "ACTION_USB_DEVICE_DETACHED")
                    // Detach only switches to Bluetooth mode. Reconnecting is left to the
                    // discovery loop, which starts discovery on its next pass once DeviceApi
                    // reports no connection.
                    bluetoothAdapter.enable()
                    DeviceApi.setConnectionType(context, ConnectionType.BLUETOOTH, 0)
                }
            }
        }
    }

    companion object {
        /**
         * The fixed string is used when canonicalName returns null.
         */
        val TAG = DeviceConnector::class.java.canonicalName ?: "Mf67Connector"
    }
}
