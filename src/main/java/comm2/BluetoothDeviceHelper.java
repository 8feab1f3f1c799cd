/*
 * Wraps Android's callback-driven BLE GATT API in blocking calls for one remote device chosen by
 * MAC address. Each operation calls beginWait to record its method name, then starts the GATT
 * request. It then polls waitForResult while GattCallback, running on a platform thread, hands
 * back the status through setWaitResult. The waiter and the callbacks share waitResult and
 * waitFuncName under lock, and a new beginWait overwrites the name, so only one operation can be
 * pending at a time. Notification data is not waited for but is appended byte by byte to queue.
 * setDeviceAddress must run before connect or any GATT call, because getDevice2 returns the stored
 * device.
 */
package comm2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.message2.ApduParser;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothDeviceHelper
{
    public final String tag = "BluetoothDeviceHelper";
    public Context context;
    public Handler handler;
    /**
     * Runs on a dedicated HandlerThread and is returned by getHandler, giving callers a looper off
     * the main thread, where the blocking waits below are allowed.
     */
    public final Handler workHandler;

    /**
     * Set true only by connect after a STATE_CONNECTED result, and cleared by disconnect2 and
     * closeGatt.
     */
    public boolean connected;
    public BluetoothGatt gatt;
    /**
     * Result for the pending operation: a GATT status or connection state from a callback, or -1
     * for cancel, -2 for disconnected and -3 for timeout. It is null while still waiting.
     */
    public Object waitResult;
    /**
     * Name of the method that called beginWait; setWaitResult uses it to ignore callbacks meant
     * for another operation.
     */
    public String waitFuncName;
    /**
     * Empty array used only as the monitor guarding waitResult and waitFuncName.
     */
    public byte[] lock;
    public BluetoothDevice device;
    public GattCallback gattCallback;
    /**
     * Bytes from characteristic notifications in arrival order; nothing in this class reads them
     * back.
     */
    public ConcurrentLinkedQueue<Byte> queue;

    /**
     * Starts the background thread behind workHandler during construction, so each instance owns
     * one looper thread.
     */
    public BluetoothDeviceHelper(Context c)
    {
        lock = new byte[0];
        device=null;
        gatt = null;
        queue = new ConcurrentLinkedQueue<Byte>();
        gattCallback=new GattCallback();
        handler=null;
        connected = false;
        waitResult = null;
        waitFuncName = null;
        context = c;
        device = null;
        handler=new Handler(context.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("BluetoothDeviceHelper");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Compares thread ids to tell whether the caller is on the main looper's thread, where
     * waitForResult refuses to block.
     */
    public boolean isMainThread2() {
        return Thread.currentThread().getId() == context.getMainLooper().getThread().getId();
    }

    // Clears the pending result and records the calling method's name,
    // which the GATT callbacks match against when reporting their result.
    public void beginWait()
    {
        synchronized (lock)
        {
            waitResult = null;
            StackTraceElement[] info = new Exception().getStackTrace();
            // Index 1 of a fresh stack trace is the method that called beginWait, so
            // readCharacteristic2 records "readCharacteristic2". If that caller is a helper named
            // waitret, index 2 gives the method above it instead.
            waitFuncName = new Exception().getStackTrace()[1].getMethodName();
            if(waitFuncName.compareTo("waitret")==0) waitFuncName = info[2].getMethodName();
            log( waitFuncName + " waitret begin");
        }
    }

    /**
     * Polls every 100 ms until a result arrives, timeout ms pass, or ApduParser.cancelled is set.
     * A timeout stores -3 and a cancel stores -1. On the main thread it never sleeps and returns -3
     * at once.
     */
    public final Object waitForResult(int timeout)
    {
        if ( isMainThread2())
        {
            log(waitFuncName + " waitret not end (MainThread!!!)");
            setTimeoutResult();
        }
        else
        {
            long startTime = System.currentTimeMillis();
            // The loop ends on the first of three events; with a timeout of 1000 it sleeps about
            // ten times before giving up.
            while (System.currentTimeMillis() - startTime < timeout && waitResult == null && !ApduParser.cancelled)
                sleep(100);
            // A result that has arrived is returned as is, even if cancel was also set meanwhile.
            if (waitResult != null) log(waitFuncName + " waitret end " + waitResult.toString());
            else if(ApduParser.cancelled) {
                log(waitFuncName + " waitret end  cancel");
                setCancelResult();
            }
            else {
                log(waitFuncName + " waitret end  timeout");
                setTimeoutResult();
            }
        }
        return waitResult;
    }

    public final void sleep(int ms)
    {
        try
        {
            // An interrupt is printed and swallowed, so a polling loop keeps going until its own
            // exit test is met.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One-second wait used by the operations whose callback status is not inspected afterwards.
     */
    public final Object awaitResult()
    {
        return waitForResult(1000);
    }

    public final void log(String message)
    {
        Log.v(tag, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean connect()
    {
        // beginWait runs before connectGatt so the name is recorded before any state callback can
        // arrive.
        beginWait();
        // Any earlier connection object is closed first so that its callbacks stop and its
        // resources are released.
        if (gatt != null) gatt.close();
        // autoConnect false makes a direct attempt, and TRANSPORT_LE, which needs API 23, forces
        // LE on dual-mode devices.
        gatt = getDevice2().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if(gatt != null)
        {
            log("connectGatt " + getDevice2().getAddress());
            // Waits up to 5 s for onConnectionStateChange; the result is a state such as
            // STATE_CONNECTED (2) or a negative code from timeout, cancel or disconnect.
            Object ret = waitForResult(5000);
            if (ret != null)
            {
                int newState = ((Integer) ret).intValue();
                // Any other value leaves connected unchanged.
                if (newState == BluetoothAdapter.STATE_CONNECTED) connected = true;
            }
        }
        return isConnected();
    }

    public boolean disconnect2()
    {
        // When connected is false nothing is sent, and the method reports true.
        if(connected)
        {
            beginWait();
            getGatt().disconnect();
            log("disconnect " + getGatt().getDevice().getAddress());
            // The 1 s wait is for onConnectionStateChange; close follows whether or not the
            // callback arrived, and its value is not checked.
            waitForResult(1000);
            getGatt().close();
            gatt = null;
            connected = false;
        }
        return !isConnected();
    }

    /**
     * Closes at once, with no disconnect request and no wait, unlike disconnect2.
     */
    public void closeGatt()
    {
        log("close " + getGatt().getDevice().getAddress());
        getGatt().close();
        gatt = null;
        connected = false;
    }
    /**
     * The RSSI itself is only logged by onReadRemoteRssi; the return value says only whether the
     * request was started.
     */
    public boolean readRemoteRssi2()
    {
        beginWait();
        boolean ret = getGatt().readRemoteRssi();
        log("readRemoteRssi " + ret);
        if(ret) awaitResult();
        return ret;
    }

    /**
     * Receives platform events for the connection. Each completion reports its status or state via
     * setWaitResult under the name of the request it answers, while notifications go to queue.
     */
    public class GattCallback extends BluetoothGattCallback
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);
            log("onConnectionStateChange status=" + status +" newState=" + newState);
            switch(newState)
            {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    log("STATE_DISCONNECTED");
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    log("STATE_CONNECTING");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    log("STATE_CONNECTED");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    log("STATE_DISCONNECTING");
                    break;
            }
            // On a disconnect, -2 is stored first for whatever wait is pending. setWaitResult then
            // overwrites it with state 0 only if connect or disconnect is waiting, so a read or
            // write in progress ends early with -2 instead of timing out.
            if(newState == BluetoothAdapter.STATE_DISCONNECTED) {
                setDisconnectedResult();
            }
            // A match means the flag string contains the pending method name, less any trailing 2,
            // as a substring.
            setWaitResult("connect|disconnect", newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            log("onServicesDiscovered status=" + status);
            // discoverServices2 treats only status 0 (GATT_SUCCESS) as success.
            setWaitResult("discoverServices", status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            log("onCharacteristicRead status = " + status);
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                // The value is only logged here; it stays on the characteristic object passed in.
                log(toHexString(characteristic.getValue()));
            }
            setWaitResult("readCharacteristic", status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            log("onCharacteristicWrite status=" + status);
            setWaitResult("writeCharacteristic", status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            log("onCharacteristicChanged:" + toHexString(characteristic.getValue()));

            byte[] data=characteristic.getValue();//Notify返回的数据
            // Holding the queue monitor keeps one notification's bytes together against other code
            // that also locks queue, since the queue alone makes only single adds atomic.
            synchronized (queue) {
                for (int i = 0; i < data.length; i++) {
                    queue.add(data[i]);
                }
            }
            log("onCharacteristicChanged: queueData size = " + queue.size());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            log("onReadRemoteRssi rssi=" + rssi +" status=" + status);
            // Only the status is handed on; the rssi argument is logged and dropped.
            setWaitResult("readRemoteRssi", status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
        {
            super.onReliableWriteCompleted(gatt, status);
            log("onReliableWriteCompleted status=" + status);
            setWaitResult("executeReliableWrite", status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorRead(gatt, descriptor, status);
            log("onDescriptorRead status=" + status +":"         );
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                log(toHexString(descriptor.getValue()));
            }
            setWaitResult("readDescriptor", status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorWrite(gatt, descriptor, status);
            log("onDescriptorWrite status=" + status);
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                log(toHexString(descriptor.getValue()));
            }
            setWaitResult("writeDescriptor", status);
        }
    }


    public boolean discoverServices2()
    {
        beginWait();
        boolean ret = getGatt().discoverServices();
        if(ret)
        {
            // Waits five seconds for onServicesDiscovered. Timeout -3, cancel -1 and disconnect -2
            // all differ from GATT_SUCCESS (0), so each yields false.
            Object r = waitForResult(5000);
            ret = ((Integer)r).intValue() == BluetoothGatt.GATT_SUCCESS;

        }
        log("discoverServices " + ret);
        return ret;
    }

    /**
     * Returns the background handler, not the main-thread one, so work posted to it can make the
     * blocking calls.
     */
    public Handler getHandler() {
        return workHandler;
    }

    public BluetoothDevice getDevice2()
    {
        return device;
    }

    public BluetoothGatt getGatt()
    {
        // With no connection object, starts one with autoConnect true and a new callback, then
        // returns at once. A GATT call made before connect therefore opens a connection that the
        // platform completes whenever the device becomes available.
        if(gatt == null){
            gattCallback=new GattCallback();
            gatt = getDevice2().connectGatt(context, true,
                                       gattCallback);
        }
        return gatt;
    }

    /**
     * Reports only the local flag; getConnectionState2 asks the system instead.
     */
    public boolean isConnected()
    {
        log("isConnected " + connected);
        return connected;
    }

    /**
     * Resolves the MAC address once; later calls use the stored device object.
     */
    public void setDeviceAddress(String device)
    {
        this.device = lookupDevice(device);
    }

    /**
     * getRemoteDevice accepts any valid MAC address whether or not the device is in range, and
     * throws IllegalArgumentException for a malformed one.
     */
    public BluetoothDevice lookupDevice(String mac)
    {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        return device;
    }

    public BluetoothGattService getService2(UUID uuid)
    {
        BluetoothGattService s = getGatt().getService(uuid);
        // Allows up to three discovery rounds after the first lookup. A service that never appears
        // costs four getService calls and three discoverServices2 calls of up to 5 s each.
        int i = 3;
        while (s == null && i > 0)
        {
            i--;
            discoverServices2();
            s = getGatt().getService(uuid);
        }
        log("getService "+uuid.toString()+" "+(s!=null));
        return s;
    }

    public boolean setNotification(BluetoothGattCharacteristic mRxCharacteristic, boolean enable)
    {
        // On Android this only enables local delivery of notifications to onCharacteristicChanged;
        // no descriptor is written to the peripheral here.
        boolean ret = getGatt().setCharacteristicNotification(mRxCharacteristic,enable);
        log("setCharacteristicNotification enable "+enable+" ret = "+ret);
        return ret;
    }

    public boolean readCharacteristic2(BluetoothGattCharacteristic characteristic)
    {
        beginWait();
        boolean ret = getGatt().readCharacteristic(characteristic);
        log("readCharacteristic " + ret);

        if(ret)
        {
            // Only status 0 counts as success; a -3 timeout or a -2 disconnect gives false.
            Object r = waitForResult(1000);
            ret = ((Integer)r).intValue() == BluetoothGatt.GATT_SUCCESS;
        }
        return ret;
    }

    public boolean writeCharacteristic2(BluetoothGattCharacteristic characteristic)
    {
        beginWait();
        // The value to send must already be set on the characteristic, and it is logged as sent.
        boolean ret = getGatt().writeCharacteristic(characteristic);
        log("writeCharacteristic value=" +  toHexString(characteristic.getValue())+" ret=" + ret);
        if(ret)
        {
            Object r = waitForResult(1000);
            ret = ((Integer) r).intValue() == BluetoothGatt.GATT_SUCCESS;
        }
        return ret;
    }

    public  boolean readDescriptor2(BluetoothGattDescriptor descriptor)
    {
        beginWait();
        boolean ret = getGatt().readDescriptor(descriptor);
        log("readDescriptor " + ret);
        // Returns whether the request was started; the callback status is waited for but not
        // checked, and writeDescriptor2 below works the same way.
        if(ret) awaitResult();
        return ret;
    }

    public boolean writeDescriptor2(BluetoothGattDescriptor descriptor)
    {
        beginWait();
        boolean ret = getGatt().writeDescriptor(descriptor);
        log("writeDescriptor " + ret);
        if(ret) awaitResult();
        return ret;
    }

    public int getConnectionState2()
    {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Asks the system for the GATT profile state of device, independent of the connected flag,
        // as a BluetoothProfile state value.
        int ret = m.getConnectionState(device, BluetoothProfile.GATT);
        log("getConnectionState "+ret);
        return ret;
    }

    /**
     * This setter and the two below store negative codes, so they cannot be mistaken for the zero
     * status or state a callback may store.
     */
    public void setTimeoutResult()
    {
        synchronized (lock)
        {
            waitResult = -3;
        }
    }

    public void setCancelResult()
    {
        synchronized (lock)
        {
            waitResult = -1;
        }
    }

    public void setDisconnectedResult()
    {
        synchronized (lock)
        {
            waitResult = -2;
        }
    }

    public final void setWaitResult(String functionName, int newState)
    {
        synchronized (lock)
        {
            log(waitFuncName+" setwaitret " + functionName + " " + Integer.toString(newState));
            // Drops the value when no operation has begun or the name does not match. For example,
            // waitFuncName readDescriptor2 becomes readDescriptor, which occurs in the flag
            // readDescriptor.
            if(waitFuncName != null && functionName.indexOf(waitFuncName.replaceAll("2$", "")) != -1)
            {
                waitResult = newState;
            }
            else
            {
                log("setwaitret2 error !!! newState=" + newState +" waitfuncname="+ waitFuncName +" flag=" + functionName);
            }
        }
    }

    public String formatBytes(byte[] bytes, int start, int len)
    {
        int end = len;
        StringBuffer buffer = new StringBuffer("[");
        for (int i = start; i < end - start; i++)
        {
            byte b = bytes[i];
            // %02X prints a byte unsigned in two uppercase digits, so {0x0A, -1} with start 0 and
            // len 2 becomes [0AFF].
            buffer.append(String.format("%02X", b));
        }
        buffer.append("]");
        return buffer.toString();
    }

    // 转换字节数组为16进制字串
    public String toHexString(byte[] b) {
        // A null array gives the text null; otherwise the whole array is formatted.
        if (b == null)
        {
            return  "null";
        }
        else
            return formatBytes(b, 0, b.length);
    }

    public boolean isSameDevice(BluetoothDevice device)
    {
        // Exact, case-sensitive comparison of the two MAC address strings.
        return getDevice2().getAddress().compareTo(device.getAddress()) == 0;
    }
}
