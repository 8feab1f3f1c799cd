/*
 * Lets a BLE client act as a SerialPort2 link. connect blocks until the client reports a
 * connection result, then turns on notifications, whose payloads are pushed byte by byte onto
 * dataQueue for read, available and clearBuffer. The client, context, MAC address and connected
 * flag are static and shared across instances, while dataQueue and writeOffset belong to each
 * instance. client() builds the BleClient from appContext, so init should set the context before
 * the first call. write sends in pieces without waiting for each write to be confirmed.
 */
package comm2;

import android.content.Context;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import callback.BleClient;
import bluetooth.callback.NamedIntCallback;
import app.codec2.LogUtil;
import options.ConnectParams;
import profile.ProfileInfo;
import response.CloseCallback;
import response.ConnectCallback;
import response.MtuCallback;
import response.NotifyCallback;
import response.WriteCallback;
import app.codec3.ByteUtil;

public class BleComm implements SerialPort2 {

    /**
     * Fixed GATT UUIDs passed to the client's write, enableNotify and disableNotify calls.
     */
    public static final UUID serviceUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID writeUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID notifyUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static BleClient bleClient;

    public String tag = "CommBlE";

    public static Context appContext;
    public static String macAddress;
    public static boolean connected = false;

    /**
     * Builds the shared client on first use, and the class lock stops two threads from both
     * building it. After close nulls the field, the next call builds a fresh client.
     */
    public static BleClient client() {
        if (null == bleClient) {
            synchronized (BleComm.class) {
                if (null == bleClient) {
                    bleClient = new BleClient(appContext);
                }
            }
        }
        return bleClient;
    }

    @Override
    public void init(Context context) {
        appContext = context;
    }

    @Override
    public boolean connect(String address) {
        // Listeners are registered on every call, even when already connected. The address is
        // stored before isOpen so that isOpen checks this device.
        client().registerConnectListener(address, connectCallback);
        client().registerStatusListener(address, connectCallback);
        macAddress = address;
        if (!isOpen()) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                // The scan times out at 5000 and the connection at 12000, in the client's units,
                // with no retries.
                ConnectParams.ConnectParamsBuilder builder = new ConnectParams.ConnectParamsBuilder();
                builder.binderType = 0;
                builder.scanTimeout = 5000;
                builder.connectRetry = 0;
                builder.connectTimeout = 12000;
                ConnectParams params = new ConnectParams(builder);
                // The callback counts the latch down on success and on failure alike, so await
                // returns once any result arrives. Code 0 enables notifications. Any other code
                // calls disconnect, which clears macAddress, so the final isOpen returns false.
                client().connect(address, params, new ConnectCallback() {
                    @Override
                    public void onResponse(int code, Object data) {
                        onProfile(code, (ProfileInfo) data);
                    }

                    public void onProfile(int code, final ProfileInfo profileInfo) {
                        Log.d(tag, String.format("profile:\n%s", profileInfo));
                        LogUtil.logWithCount("BLE连接状态:", code, tag);
                        if (code == 0) {
                            enableNotify();
                            countDownLatch.countDown();
                        } else {
                            disconnect();
                            countDownLatch.countDown();
                        }
                    }
                });
                // await has no timeout, so if the client never calls back, the caller blocks until
                // it is interrupted.
                countDownLatch.await();
            } catch (InterruptedException e) {
                // On interrupt the method falls through and reports whatever isOpen says at that
                // moment.
                countDownLatch.countDown();
            }
        } else {
            Log.d(tag, "Constants.STATUS_DEVICE_CONNECTED");
            return true;
        }
        return isOpen();
    }

    @Override
    public boolean isOpen() {
        // A null address counts as closed. Otherwise each call also refreshes the static flag that
        // isConnectedFlag returns.
        if (macAddress == null) return false;
        // 2 is the connected state reported by the client
        if (client().getConnectState(macAddress) == 2) {
            connected = true;
        } else {
            connected = false;
        }
        return connected;
    }

    public static String getAddress() {
        return macAddress;
    }

    @Override
    public void disconnect() {
        Log.d(tag, "###disconnect:" + macAddress);
        try {
            // Notifications are closed and the queue emptied before the link drops. macAddress is
            // cleared only if both calls succeed, since an exception skips that assignment.
            closeNotify();
            client().disconnect(macAddress);
            macAddress = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The next client() call builds a new client. write and closeNotify use the field
        // directly, so they need client() to have run since this call.
        bleClient = null;
    }

    // Data is written in chunks of at most 20 bytes.
    @Override
    public int write(byte[] bytes, int offset, int length) {
        // writeOffset is an instance field, so one instance must not run two write calls at once.
        writeOffset = 0;
        while (true) {
            // For example, length 45 sends 20, 20 and then 5 bytes and returns 45, and length 0
            // sends nothing and returns 0. The write callback ignores its code, so the return
            // counts bytes handed to the client, not bytes confirmed.
            if (writeOffset >= length) break;
            int size = length - writeOffset;
            if (size > 20) size = 20;
            final byte[] data = ByteUtil.subBytes(bytes, offset + writeOffset, size);
            bleClient.write(macAddress, serviceUuid, notifyUuid, data, new WriteCallback() {
                @Override
                public void onResponse(int code) {

                }
            });
            writeOffset = writeOffset + size;
        }
        return writeOffset;
    }

    public int writeOffset = 0;

    @Override
    public int read(byte[] bytes, int offset, int length) {
        int pos = 0;
        // isEmpty is checked outside the lock and poll runs inside it, so a null poll caused by
        // another reader also ends the loop.
        while ((pos < length) && !dataQueue.isEmpty()) {
            synchronized (dataQueue) {
                Byte b = dataQueue.poll();
                if (b == null) break;
                bytes[offset + pos] = b;
                ++pos;
            }
        }
        return pos;
    }

    /**
     * Filled by the notify callback and drained by read. Each add, poll and clear is also wrapped
     * in the queue's own lock.
     */
    public ConcurrentLinkedQueue<Byte> dataQueue = new ConcurrentLinkedQueue<>();

    public final void enableNotify() {
        // Turns off any earlier subscription and empties the queue first, so bytes from an earlier
        // session never reach read. It returns without subscribing when the device is not
        // connected.
        closeNotify();
        if (!isOpen()) return;
        {
            Log.d(tag, "###queueData clear");
            try {
                Log.d(tag, "###BleThread");
                Log.d(tag, "BleImpl.getAddress:" + getAddress());
                client().enableNotify(getAddress(), serviceUuid, writeUuid, new NotifyCallback() {
                    @Override
                    public void onResponse(int code) {
                        LogUtil.logWithCount("onResponse code:", code, tag);
                    }

                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        if (value == null) return;
                        Log.d(tag, "onNotify:" + ByteUtil.toHexString(value));
                        // Bytes of each notification are queued in arrival order, and a null
                        // payload is dropped.
                        for (int i = 0; i < value.length; i++) {
                            synchronized (dataQueue) {
                                dataQueue.add(value[i]);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void closeNotify() {
        Log.d(tag, "closeNotify");
        synchronized (dataQueue) {
            this.dataQueue.clear();
        }
        bleClient.disableNotify(getAddress(), serviceUuid, writeUuid, new CloseCallback() {
            @Override
            public void onResponse(int code) {
                LogUtil.logWithCount("closeNotify onResponse:", code, tag);
            }
        });
    }

    @Override
    public void clearBuffer() {
        synchronized (dataQueue) {
            dataQueue.clear();
        }
    }

    /**
     * On status 32 this listener registers itself again as the connect listener for the current
     * MAC. Every other status is only logged.
     */
    public final NamedIntCallback connectCallback = new NamedIntCallback() {
        @Override
        public void onNamedInt(String s, int int1) {
            Log.d(tag, "###BleImpl->onConnectStatusChanged mac:" + s);
            LogUtil.logWithCount("###BleImpl->onConnectStatusChanged status:", int1, tag);
            if (int1 == 32) {
                client().registerConnectListener(getMacAddress(), BleComm.this.connectCallback);
            }
        }
    };

    /**
     * Asks for a new MTU. When the client answers, notifications are enabled again and the
     * caller's latch is released, whatever the result code.
     */
    public final void setMtu(final CountDownLatch countDownLatch, String address, int mtu) {
        client().requestMtu(address, mtu, new MtuCallback() {
            @Override
            public void onResponse(int code, Object data) {
                onMtu(code, (Integer) data);
            }

            public void onMtu(int code, Integer mtu) {
                Log.d("MTU", "MTU changed to: " + mtu);
                enableNotify();
                countDownLatch.countDown();
            }
        });
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static boolean isConnectedFlag() {
        return connected;
    }

    @Override
    public int available() {
        // Number of notified bytes still waiting for read.
        return dataQueue.size();
    }
}
