/*
 * Drives one USB serial device through the shared static instance. init obtains a Transport and
 * open wraps it in a ShortFrameReader; commands then go out either blocking through sendAndWait or
 * on a worker thread through sendAsync and SendTask. The transport, reader, pending map and
 * inputLatch are public fields that SendTask, ResponseHandler and cancel read and replace.
 * isClosed must see both transport and reader set before sign runs. Each exchange registers a
 * listener on the reader and removes it when it finishes.
 */
package app.device;

import android.content.Context;

import comm.frame.PacketHandler;
import comm.frame.ShortFrameReader;
import comm.frame.Transport;
import protocol.Packet;
import protocol.ResponseCallback;
import usbserial.UsbSerialHelper;
import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceManager2 implements Device{
    public static DeviceManager2 instance = new DeviceManager2();
    public static DeviceManager2 getInstance(){
        return instance;
    }

    public Context context;
    public Transport commInterface;
    public ShortFrameReader channel;
    /**
     * Holds packets saved by sendAndWait, keyed by HexUtil.toHex of the expected response id, and
     * is emptied by open and close.
     */
    public Map<String, Packet> pending = new HashMap<>();

    /**
     * Holds the thread of the latest sendAsync call; each call replaces it without waiting for the
     * previous one.
     */
    public Thread worker = null;

    public DeviceManager2() {
    }

    /**
     * Set only by init; while it is non-null, further init calls return 0 without reopening.
     */
    public Transport activeInterface = null;
    /**
     * Returns -1 when UsbSerialHelper gives no transport, otherwise the result of open. It clears
     * activeInterface again when open fails, so a later init retries.
     */
    public int init(Context context) {
        this.context = context;
        if (activeInterface == null) {
            activeInterface = UsbSerialHelper.open(this.context, 0x294A, 0x3101);
            if (activeInterface == null) {
                return -1;
            } else {
                int ret = open(activeInterface);
                if (ret != 0) {
                    activeInterface = null;
                }
                return ret;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns -2 for a null transport, any non-zero value from available() unchanged, or 0 once
     * pending is emptied and a new ShortFrameReader replaces any earlier one.
     */
    @Override
    public int open(Transport commInterface) {
        if (commInterface == null) {
            Logger.log("commInterface null");
            return -2;
        }
        this.commInterface = commInterface;

        this.commInterface.close();

        int ret = this.commInterface.available();
        if (ret != 0) {
            Logger.log("commOpen err = {}", ret);
            return ret;
        }

        pending.clear();
        this.channel = new ShortFrameReader(this.commInterface, 0);

        return ret;
    }

    /**
     * The null checks let close run when nothing is open. Clearing listeners detaches every
     * waiting handler, and resetting activeInterface makes the next init reopen.
     */
    @Override
    public void close() {
        if(commInterface != null)
            commInterface.close();
        activeInterface = null;
        commInterface = null;
        if(channel != null)
            channel.clearListeners();
        channel = null;
        pending.clear();
    }

    /**
     * Latch of the current SendTask: ResponseHandler counts it down on a reply, and cancel counts
     * it down to end a wait early, then sets the field to null.
     */
    public CountDownLatch inputLatch = null;

    /**
     * Returns -2 for a null callback without starting anything, otherwise 0 at once. Send errors
     * (-1), timeouts (-3) and replies arrive only through the callback.
     */
    public final int sendAsync(Packet packet, final byte commandId, final ResponseCallback callback, int timeout) {
        if (callback == null)
            return -2;

        SendTask sendTask = new SendTask(this, commandId, callback, packet, timeout);
        worker = new Thread(sendTask);
        worker.start();
        return 0;
    }

    /**
     * Returns -1 if sending fails, and -3 if no packet reaches the listener within timeout ms or
     * the wait is interrupted. It returns 0 once any packet arrives, whatever its command; only a
     * packet whose command equals respId is saved in pending.
     */
    public final int sendAndWait(byte CmdId, byte[] data, final byte respId, int timeout) {
        final String key = HexUtil.toHex(respId);
        final CountDownLatch signal = new CountDownLatch(1);

        PacketHandler packetProc = new PacketHandler(commInterface) {
            @Override
            public void handlePacket(Packet packet) {
                Logger.log(String.format(Locale.UK,"commandId = %02X; resp = %02X", packet.command, respId));
                // The latch is released before the command is compared, so a mismatched reply
                // still ends the wait.
                signal.countDown();
                if (packet.command == respId) {
                    putPending(key, packet);
                } else {
                    Logger.log("resp = {}", respId);
                }
            }
        };
        Packet packet = buildPacket(CmdId, data);
        channel.addListener(packetProc);
        int ret = packetProc.sendPacket(packet);
        if (ret < 0) {
            Logger.log("sendData err = {}", ret);
            channel.removeListener(packetProc);
            return -1;
        }
        boolean ok = false;
        try {
            ok = signal.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.log(e.getMessage());
        }
        // Removed after every successful send, so packets arriving after the wait are no longer
        // handled by this listener.
        channel.removeListener(packetProc);
        if (ok) {
            Logger.log("suc");
            return 0;
        }
        Logger.log("time out");
        return -3;
    }
    /**
     * Two stages: a blocking 0xd0 command expecting 0xe0 must return 0, then the bytes of toSign
     * in the platform default charset go out asynchronously as 0xa2, expecting 0xb2. Returns -1
     * when closed, the first stage's error, or the result of sendAsync; the outcome reaches
     * callback later.
     */
    public int sign(String toSign, final int timeout, final ResponseCallback callback) {
        if (isClosed())
            return -1;
        int ret;
        byte[] data = {0x01};
        ret = sendAndWait((byte)0xd0, data, (byte)0xe0, timeout);

        if (ret != 0)
            return ret;

        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(int result, byte[] data) {
                byte[] d = null;
                // d stays null unless result is 0; for example, a 10-byte successful response
                // yields its last 7 bytes.
                if (result == 0) {
                    // payload follows the first three bytes of the response
                    d = Arrays.copyOfRange(data, 3, data.length);
                }

                // Sent after every response, success or not, with a 10 ms wait for 0xb3; its
                // result is only logged and does not change what callback receives.
                int ret = sendAndWait((byte)0xa3, null, (byte)0xb3, 10);
                Logger.logDebug("call sign finish {}", ret);

                callback.onResponse(result, d);
            }
        };

        Packet packet = buildPacket((byte) 0xa2, toSign.getBytes());
        ret = sendAsync(packet, (byte) 0xb2, myCallback, timeout);

        if (ret != 0) {
            Logger.logDebug("call sign err{}", ret);
        }

        return ret;
    }

    /**
     * Every packet built here has type 2 and flag 0x03; data may be null, as in the 0xa3
     * follow-up.
     */
    public final Packet buildPacket(byte cmdId, byte[] data) {
        Packet packet = new Packet(0);

        packet.type = 2;
        packet.flag = 0x03;
        packet.command = cmdId;
        packet.data = data;

        return packet;
    }

    /**
     * Consumes a stored packet by keeping the key with a null value, so a second call returns null
     * until putPending stores again.
     */
    public final Packet takePending(String key) {
        Packet packet = pending.get(key);
        if (packet != null) {
            pending.put(key, null);
        }
        return packet;
    }
    public final void putPending(String key, Packet packet) {
        pending.put(key, packet);
    }

    /**
     * Ends a SendTask wait early by releasing inputLatch; SendTask makes no callback for a wait
     * ended this way. Clearing all listeners also detaches any sendAndWait handler.
     */
    public  void cancel() {
        Logger.logDebug("Enter cancel");
        Logger.logDebug("Enter cancelInput");
        if (inputLatch != null) {
            inputLatch.countDown();
            inputLatch = null;
        }
        if(channel != null)
            channel.clearListeners();
    }

    /**
     * Reports closed unless both the transport and its reader are set, and logs each time it does.
     */
    @Override
    public boolean isClosed() {
        if (this.commInterface != null && this.channel != null)
            return false;
        Logger.log("Device is closed!");
        return true;
    }
}
