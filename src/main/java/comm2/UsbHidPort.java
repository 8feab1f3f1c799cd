/*
 * Implements the SerialPort2 byte-stream interface over a USB HID device. connect finds the
 * device, opens it and blocks on a latch until the open callback reports success or failure. On
 * success a fresh UsbHidBuffer is started, and its queue then feeds read and available. write
 * splits outgoing data into zero-padded 64-byte reports. init must supply the Context before
 * connect, and the device handle is static, so all instances share it.
 */
package comm2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import usbhid.UsbHidBuffer;
import usbhid.UsbHidDevice;
import usbhid.UsbHidListener;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class UsbHidPort implements SerialPort2 {

    public Context context;
    public UsbHidBuffer buffer;
    /**
     * Static, so it is shared by every instance; connect on any instance resets it before
     * searching.
     */
    public static UsbHidDevice hidDevice;
    /**
     * Set by the open callbacks and cleared by disconnect; isOpen also needs hidDevice non-null.
     */
    public boolean connected;
    public BroadcastReceiver receiver;
    /**
     * Every HID report written is exactly this many bytes.
     */
    public final int packetSize=64;
    public final String tag="CommUsbHid";


    @Override
    public void init(Context context) {
        this.context=context;
    }

    @Override
    public boolean connect(String config) {
        Log.d(tag,"connect:"+config);
        // An already open port returns at once, with no new search and no second buffer.
        if(isOpen())return true;
        hidDevice=null;
        // Searches with two fixed ids and config; a null result skips the open and returns the
        // current connected flag.
        hidDevice= UsbHidDevice.findDevice(context,0x15b0,0xa500,config);
        if(hidDevice!=null){
            final CountDownLatch latch = new CountDownLatch(1);
            hidDevice.open(context, new UsbHidListener() {

                @Override
                public void onConnectFailed(UsbHidDevice device) {
                    Log.d(tag,"onUsbHidDeviceConnectFailed");
                    connected=false;
                    latch.countDown();
                }

                @Override
                public void onConnected(UsbHidDevice device) {
                    Log.d(tag, "onUsbHidDeviceConnected");
                    // A buffer left from an earlier open is stopped before a new one replaces it.
                    if(buffer!=null){
                        buffer.stop();
                        buffer=null;
                    }
                    buffer=new UsbHidBuffer();
                    buffer.start();
                    connected = true;
                    latch.countDown();
                    Log.d(tag, "open sucess: ");
                }
             });
            try {
                // block until the device reports success or failure
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, then returns connected as it
                // stands.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        return connected;
    }

    @Override
    public void disconnect() {
        // Clears connected first so isOpen is false during teardown; a NullPointerException from
        // closing is printed and ignored.
        try {
            connected=false;
            if(buffer!=null){
                buffer.stop();
                buffer=null;
            }
            if(hidDevice!=null){
                hidDevice.close();
            }
            hidDevice=null;
            Log.d(tag, "disconnect ");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        // An open port needs both a device handle and a successful open callback.
        return hidDevice!=null&&connected;
    }

    @Override
    public void clearBuffer() {
        // Drops bytes received but not yet read.
        if(buffer!=null&&buffer.queue!=null){
            buffer.queue.clear();
        }
    }

    @Override
    public int read(byte[] buf, int index, int len) {
        // Does not block: copies up to len queued bytes into buf starting at index and returns the
        // count. With 5 bytes queued and len 10 it returns 5 and leaves the queue empty.
        if(hidDevice!=null&&buffer!=null){
            int count=0;
            for(;count<len&&!buffer.queue.isEmpty();count++){
                synchronized (buffer.queue){
                    Byte b=buffer.queue.poll();
                    // A null here means another reader emptied the queue after the isEmpty test.
                    if(b==null)break;
                    buf[index+count]=b;
                }
            }
            return count;
        }
        return 0;
    }

    @Override
    public int write(byte[] buf, int index, int len) {
        if(hidDevice!=null){
            // data is sent as whole 64-byte HID reports
            int packet =len/packetSize;
            if(len%packetSize!=0){
                packet+=1;
            }
            byte[]sendbuffer =new byte[packetSize*packet];
            Arrays.fill(sendbuffer, (byte) 0);
            // buf must hold len bytes from index, or arraycopy throws.
            System.arraycopy(buf, index, sendbuffer, 0, len);
            Log.d(tag,"CommUsbHid packet" +
                    "Size:"+packet);
            Log.d(tag,"CommUsbHid index:"+index);
            Log.d(tag,"CommUsbHid len:"+len);

            for (int i = 0; i < packet; i++) {
                // Report i covers sendbuffer[64*i, 64*(i+1)), which holds buf from index on and is
                // zero-padded past len. With len 100 and index 0, the second report holds 36 data
                // bytes and 28 zeros.
                byte[] data = Arrays.copyOfRange(sendbuffer, i * packetSize, (i + 1) * packetSize);
                hidDevice.write(data, packetSize);//发送得到的指令
                Log.d(tag,"send: "+data.toString());
            }
        // Returns len, not the padded number of bytes sent.
        return len;
        }else {
            return 0;
        }
    }
    @Override
    public int available() {
        // Counts bytes received but not yet read; it is 0 before the first successful open.
        if(buffer!=null&&buffer.queue!=null){
            return buffer.queue.size();
        }else{
            return 0;
        }
    }

    /**
     * Listens for USB attach and detach broadcasts; a failure to register is only logged.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            receiver=new UsbReceiver();
            context.registerReceiver(receiver, filter);
        } catch (Exception e){
            Log.w(tag, e.getMessage());
        }

    }

    /**
     * The field is cleared even when unregistering fails.
     */
    private void unregisterReceiver() {
        Log.d(tag,"unregisterReceiver");
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            }catch(Exception e){
                Log.e(tag, e.getMessage());
            }
        }
        receiver = null;
    }

    public class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Both actions are only logged; nothing here changes the connection state.
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    Log.d(tag,"USBReceiver:"+UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    Log.d(tag,"USBReceiver:"+UsbManager.ACTION_USB_DEVICE_DETACHED);
                    break;
                default:
                    break;
            }
        }
    }

}
