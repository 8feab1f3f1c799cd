/*
 * Drives a USB serial card reader through a shared instance. connect opens a transport by vendor
 * and product id, and open wraps it in a StateFrameReader channel; each public command method
 * first checks isClosed. Blocking commands go through exchange, which adds a one-shot
 * ChunkFrameHandler listener, sends a frame made by buildFrame, waits on a latch and then reads
 * the reply stored in pendingResponses under the hex of the command byte. Callback-based commands
 * go through transmit, which starts one ExchangeThread per frame. cancel counts down every latch
 * those threads put in pendingLatches, sends a cancel frame and drops all channel listeners.
 */
package app.device;

import comm.frame.ChunkFrameHandler;
import comm.frame.StateFrameReader;
import comm.frame.Transport;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import protocol.Frame;
import protocol.ResponseCallback;
import usbserial.UsbSerialHelper;
import app.util.HexUtil;
import util3.Logger;

public class CardReader2 implements Device {

    /**
     * Replies are keyed by the hex string of the command byte; takeResponse empties a slot by
     * putting null, so a key can remain present with a null value.
     */
    public Map<String, Frame> pendingResponses = new HashMap<>();
    /**
     * Set by connect; while it is non-null, later connect calls return 0 without reopening, and
     * close sets it back to null.
     */
    public Transport defaultComm = null;
    /**
     * These ids are passed to UsbSerialHelper.open by connect, so setIds must be called before the
     * transport is opened.
     */
    public int productId = 46593;
    public int vendorId = 10570;

    /**
     * Set by startScan and cleared by the scan's close callback, cancel and close; while it is
     * true, startScan returns -1.
     */
    public boolean scanning = false;
    /**
     * Latches of running ExchangeThreads, added after their frame is sent and removed once their
     * wait ends; cancel counts each one down.
     */
    public Set<CountDownLatch> pendingLatches = new HashSet<>();

    public Context context;

    /**
     * isClosed treats the device as open only when comm and channel are both non-null; open sets
     * both and close clears both.
     */
    public Transport comm;
    public StateFrameReader channel;

    public static CardReader2 instance = new CardReader2();

    public static CardReader2 getInstance() {
        return instance;
    }

    /**
     * Sends one frame and blocks for up to timeout milliseconds. It returns the number of reply
     * data bytes copied into buf, 0 when the reply has no data or buf is null, -1 when sending
     * fails or the reply command is 0xF3, and -3 on timeout or when no reply was stored. mode only
     * matters for frames with command 0x20, which are stored and end the wait only when mode is 0.
     * Example: a 10-byte reply copied into a 4-byte buf copies 4 bytes and returns 4.
     */
    private int exchange(int mode, byte group, byte cmd, byte[] data, byte[] buf, int timeout) {
        Logger.debug("timeout = {}", timeout);
        // The hex command byte is both the key the listener stores the reply under and the key
        // takeResponse reads it back from.
        String keyIns = HexUtil.byteToHex(cmd);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        boolean result = false;
        Thread currentThread = Thread.currentThread();
        Logger.debug("currentThread = {}, Priority {}", currentThread, currentThread.getPriority());

        final int i = timeout;
        ChunkFrameHandler onFrameListener = new ChunkFrameHandler(comm) {
            @Override
            public void handlePacket(final Frame frame) {
                if (frame.command == (byte) 0x20) {
                    if (mode == 0) {
                        storeResponse(CardReader2.this, keyIns, frame);
                        countDownLatch.countDown();
                    }
                } else if (frame.command == (byte) 0x2F) {
                    Logger.info("response Data error");
                    countDownLatch.countDown();
                } else if ((frame.status == (byte) 0x40) && ((frame.data[1] & 0xFF) == 0x00)) {
                    Logger.info("上电正确，正在寻卡");
                } else if (frame.status == (byte) 0x46) {
                    Logger.info("cmd exec ok");
                    storeResponse(CardReader2.this, keyIns, frame);
                    countDownLatch.countDown();
                } else {
                    storeResponse(CardReader2.this, keyIns, frame);
                    countDownLatch.countDown();
                }
            }
        };
        Frame frame = buildFrame(group, cmd, data);
        // The listener is added before sending so an immediate reply is caught; it is removed on
        // both the send-failure path and the normal path.
        channel.addListener(onFrameListener);
        int ss = onFrameListener.sendPacket(frame);
        if (ss < 0) {
            Logger.debug("sendData err = {}", ss);
            channel.removeListener(onFrameListener);
            return -1;
        }
        try {
            // An interruption leaves result false, which is then reported as -3.
            result = countDownLatch.await((long) i, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        channel.removeListener(onFrameListener);
        // The reply is read only after the listener is removed, so no later frame from this call
        // can overwrite it.
        Frame read = takeResponse(keyIns);
        if (!result || read == null) {
            Logger.debug("time out");
            return -3;
        } else if (read.command == (byte) 0xF3) {
            return -1;
        } else {
            if (read.data == null || buf == null) {
                return 0;
            }
            int minLen = Math.min(buf.length, read.data.length);
            System.arraycopy(read.data, 0, buf, 0, minLen);
            return minLen;
        }
    }

    /**
     * The frame gets a fixed type of 0x01 and device of 0x03. The first argument goes into tag and
     * cmd into command, and data is assigned as is, without copying.
     */
    private Frame buildFrame(byte Ins, byte cmd, byte[] data) {
        Frame sendFrame = new Frame(0);
        sendFrame.type = (byte) 0x01;
        sendFrame.device = (byte) 0x03;
        sendFrame.command = cmd;
        sendFrame.tag = Ins;
        sendFrame.data = data;
        return sendFrame;
    }

    /**
     * Returns the stored reply or null, and replaces a found reply with null so that each reply is
     * handed out at most once.
     */
    private Frame takeResponse(String keyIns) {
        Frame result = pendingResponses.get(keyIns);
        if (result != null) {
            pendingResponses.put(keyIns, null);
            return result;
        } else {
            return result;
        }
    }

    private void putResponse(String key, Frame value) {
        pendingResponses.put(key, value);
    }

    /**
     * Returns 0 without checking anything when defaultComm is already set, and -1 when
     * UsbSerialHelper.open gives null. Otherwise it returns open's result and clears defaultComm
     * on failure, so the next call tries again.
     */
    public int connect(Context context) {
        this.context = context;
        if (defaultComm == null) {
            defaultComm = UsbSerialHelper.open(context, vendorId, productId);
            if (defaultComm != null) {
                int result = open(defaultComm);
                if (result != 0) {
                    defaultComm = null;
                }
                return result;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int open(Transport commInterface) {
        int ret;
        if (commInterface == null) {
            Logger.debug("commInterface null");
            return -2;
        }
        comm = commInterface;
        // The transport is closed first, then available() must return 0; any other value is passed
        // back as the error.
        comm.close();
        ret = comm.available();
        if (ret != 0) {
            Logger.debug("commOpen err = {}", ret);
            return ret;
        }
        pendingResponses.clear();
        channel = new StateFrameReader(comm, 0);
        channel.period = 5;
        channel.initialDelay = 5;
        return ret;
    }

    @Override
    public void close() {
        scanning = false;
        if (comm != null) {
            comm.reset();
            comm.close();
        }
        defaultComm = null;
        comm = null;
        if (channel != null) {
            channel.clearListeners();
        }
        channel = null;
        pendingResponses.clear();
    }

    @Override
    public boolean isClosed() {
        if (comm != null && channel != null) {
            return false;
        }
        Logger.debug("Device is closed!");
        return true;
    }

    /**
     * The ids take effect on the next connect call that finds defaultComm null.
     */
    public void setIds(int vendorId, int productId) {
        this.productId = productId;
        this.vendorId = vendorId;
    }

    /**
     * The payload is five fixed bytes, then count, then count copies of 0x21, so count must be at
     * most 30 to fit the 36-byte buffer. For example, count 2 gives the 8 bytes 01 10 10 12 01 02
     * 21 21. Returns 0 or -1.
     */
    public int beep(byte count) {
        int v;
        byte[] send = new byte[36];
        byte[] recv = new byte[2048];
        Logger.info("Enter beeper");
        if (isClosed()) {
            return -1;
        }
        int p = 0;
        send[p++] = 0x01;
        send[p++] = 0x10;
        send[p++] = 0x10;
        send[p++] = 0x12;
        send[p++] = 0x01;
        send[p++] = count;
        // A zero or negative count adds no 0x21 bytes.
        for (byte i = 0; i < count; i = (byte) (i + 1)) {
            send[p++] = (byte) 0x21;
        }
        // The reply bytes in recv are ignored; only the sign of the result is used.
        v = exchange(2, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, p), recv, 30000);
        Logger.debug("play {}", v);
        if (v < 0) {
            Logger.info("", v);
            return -1;
        }
        return 0;
    }

    /**
     * Sends an empty payload with tag 0x12 and command 0xDB, waits up to 1000 ms and returns
     * exchange's result unchanged.
     */
    public int controlLed(boolean green, boolean red, boolean yellow, boolean blue) {
        int v;
        byte[] params = new byte[]{};
        byte[] recv = new byte[128];
        Logger.info("Enter controlLed");
        if (isClosed()) {
            return -1;
        }
        v = exchange(2, (byte) 0x12, (byte) 0xDB, params, recv, 1000);
        Logger.debug("controlLed {}", v);
        if (v < 0) {
            Logger.info("", v);
        }
        return v;
    }

    /**
     * @return 成功时返回设备应答数据；否则返回null
     */
    public byte[] active() {
        int v;
        byte[] params = new byte[]{};
        byte[] recv = new byte[128];
        Logger.info("Enter active");
        if (isClosed()) {
            return null;
        }
        v = exchange(2, (byte) 0x12, (byte) 0xDB, params, recv, 1000);
        Logger.debug("active {}", v);
        if (v < 0) {
            return null;
        }
        // The result is trimmed to the reply length, which is at most 128 because recv has that
        // size.
        return Arrays.copyOf(recv, v);
    }

    /**
     * @return 0：成功；-1：失败
     */
    public int powerOff() {
        int v;
        byte[] params = new byte[]{};
        byte[] recv = new byte[128];
        Logger.info("Enter powerOff");
        if (isClosed()) {
            return -1;
        }
        v = exchange(2, (byte) 0x12, (byte) 0xDB, params, recv, 1000);
        Logger.debug("powerOff ret = {}", v);
        // Any non-negative reply length, including 0, counts as success.
        if (v < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * @param timeout 超时时间，单位毫秒
     * @return 成功时返回设备应答数据；否则返回null
     */
    public byte[] powerOn(int timeout, boolean on, boolean voltage) {
        int v;
        byte tmp;
        byte[] recv = new byte[128];
        if (isClosed()) {
            return null;
        }
        // The mode byte is built from flags: on sets 0x04 and voltage sets 0x01, so both true give
        // 0x05 and both false give 0x00.
        if (on) {
            tmp = (byte) 0x04;
        } else {
            tmp = (byte) 0x00;
        }
        if (voltage) {
            tmp = (byte) (tmp | 0x01);
        } else {
            tmp = (byte) (tmp | 0x00);
        }
        byte[] params = new byte[]{0x40, 0x03, tmp};
        Logger.info("Enter powerOn");
        // Mode 3 acts like any nonzero mode in exchange, so frames with command 0x20 are ignored
        // while waiting.
        v = exchange(3, (byte) 0x12, (byte) 0xDB, params, recv, timeout);
        Logger.debug("", v);
        if (v < 0) {
            return null;
        }
        return Arrays.copyOf(recv, v);
    }

    /**
     * 异步搜索，结果通过回调返回。
     *
     * @param seconds 超时时间，单位秒
     * @param callback 结果返回
     */
    public int searchCert(int seconds, ResponseCallback callback) {
        int ret;
        // The millisecond value is both the thread's wait time and a big-endian field in the
        // payload; 5 seconds gives 5000, sent as 00 00 13 88.
        int timeoutMs = seconds * 1000;
        final ResponseCallback cb = callback;
        byte[] params = new byte[36];
        Logger.info("Enter searchCert");
        if (isClosed()) {
            return -1;
        }
        ResponseCallback onFrameListener = new ResponseCallback() {
            @Override
            public void onResponse(int result, byte[] data) {
                Object[] objArr = new Object[1];
                int i = 0;
                objArr[0] = Integer.valueOf(result);
                Logger.debug("searchCert | onFrameListener = {}", objArr);
                // Only a 7-byte reply is accepted. A last byte of 0 maps to 0 and any other value
                // to -1, no data is passed on, and the incoming result is only logged.
                if (data == null || data.length != 7) {
                    cb.onResponse(-1, null);
                    return;
                }
                Logger.debug("data = {}", HexUtil.toHex(data));
                if (data[6] != (byte) 0) {
                    i = -1;
                }
                cb.onResponse(i, null);
            }
        };
        int p = 0;
        params[p++] = (byte) 0x01;
        params[p++] = (byte) 0x12;
        params[p++] = (byte) 0x00;
        params[p++] = (byte) 0x03;
        params[p++] = (byte) 0x00;
        params[p++] = (byte) 0x04;
        params[p++] = (byte) ((timeoutMs >> 24) & 0xFF);
        params[p++] = (byte) ((timeoutMs >> 16) & 0xFF);
        params[p++] = (byte) ((timeoutMs >> 8) & 0xFF);
        params[p++] = (byte) (timeoutMs & 0xFF);
        // Returns 0 once the thread starts and -2 when transmit rejects the call. The thread's -1
        // send failure and -3 timeout both carry null data, so the wrapper turns them into -1 for
        // the caller.
        ret = transmit(2, buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(params, p)), timeoutMs, onFrameListener);
        Logger.debug("start searchCert = {}", ret);
        return ret;
    }

    /**
     * 取消当前命令，并释放所有等待中的异步操作。
     */
    public void cancel() {
        int v;
        byte[] params = new byte[128];
        scanning = false;
        if (isClosed()) {
            return;
        }
        Logger.info("Enter cancel");
        // A latch counted down here makes its thread see awaited as true, so that thread reports
        // no timeout.
        Iterator<CountDownLatch> iterator = pendingLatches.iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().countDown();
            } catch (NullPointerException e) {
                Logger.debug("countDownLatch a null object reference");
            }
        }
        // Mode 0 lets a frame with command 0x20 count as the reply. The wait is capped at 100 ms
        // and the result is only logged.
        v = exchange(0, (byte) 0x13, (byte) 0x8C, null, params, 100);
        Logger.debug("cancel ret = {}", v);
        // This drops every remaining channel listener, including those of still-running
        // ExchangeThreads.
        channel.clearListeners();
    }

    /**
     * 异步读取，成功时回调去掉前6字节的应答数据。
     *
     * @param seconds 超时时间，单位秒
     * @param callback 结果返回
     */
    public int readCert( int seconds, ResponseCallback callback) {
        int ret;
        int timeoutMs = seconds * 1000;
        final ResponseCallback cb = callback;
        byte[] params = new byte[36];
        Logger.info("Enter readCert");
        if (isClosed()) {
            return -1;
        }
        ResponseCallback onFrameListener = new ResponseCallback() {
            @Override
            public void onResponse(int result, byte[] data) {
                Logger.debug("readCert | onFrameListener = {}", result);
                // Replies of 512 bytes or fewer are reported as -1. Longer ones lose their first 6
                // bytes, so a 600-byte reply gives 594 bytes, and the thread's result is ignored.
                if (data == null || data.length <= 512) {
                    cb.onResponse(-1, null);
                    return;
                }
                Logger.debug("data = {}", HexUtil.toHex(data));
                cb.onResponse(0, Arrays.copyOfRange(data, 6, data.length));
            }
        };
        int p = 0;
        // This 7-byte payload is sent under the same tag 0x15 and command 0xDC as searchCert.
        params[p++] = (byte) 0x01;
        params[p++] = (byte) 0x12;
        params[p++] = (byte) 0x00;
        params[p++] = (byte) 0x05;
        params[p++] = (byte) 0x00;
        params[p++] = (byte) 0x01;
        params[p++] = (byte) 0x00;
        ret = transmit(2, buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(params, p)), timeoutMs, onFrameListener);
        Logger.debug("start readCert = {}", ret);
        if (ret < 0) {
            Logger.info("readCert ret {}", ret);
        }
        return ret;
    }

    /**
     * 以透传报文形式执行一个 APDU 指令。
     *
     * @param send APDU 指令
     * @param recv 接收数据缓冲区
     * @param recvLen  recvLen[0] 返回接收数据长度
     * @param timeout 超时限制，单位毫秒
     * @return 0：成功；负数：错误
     */
    public int exchangeApdu(byte[] send, byte[] recv, int[] recvLen, int timeout) {
        int v;
        final byte[] r = recv;
        final int[] len = recvLen;
        // The APDU follows a two-byte 0x42 0x00 header; params holds 384 bytes, so send can be at
        // most 382 bytes.
        byte[] params = new byte[384];
        byte[] rBytes = new byte[320];
        if (isClosed()) {
            return -1;
        }
        params[0] = (byte) 0x42;
        params[1] = (byte) 0x00;
        System.arraycopy(send, 0, params, 2, send.length);
        v = exchange(2, (byte) 0x15, (byte) 0xDB, Arrays.copyOf(params, send.length + 2), rBytes, timeout);
        Logger.debug("After exchangeApdu ret = {}", v);
        if (v < 0) {
            Logger.debug("search ret = {}", v);
            return v;
        } else if (v < 3 || rBytes[0] != (byte) 0x42 || rBytes[1] != (byte) 0x00) {
            return -1;
        } else if (r == null || v - 3 > r.length) {
            Logger.debug("recv buffer too small, need {}", v - 3);
            return -1;
        } else {
            // recvLen is written only on success and must then have at least one element.
            len[0] = v - 3;
            System.arraycopy(rBytes, 3, r, 0, len[0]);

            Logger.debug("RAPDU = {}", HexUtil.toHex(Arrays.copyOfRange(rBytes, 3, v)));
            return 0;
        }
    }

    /**
     * 开始扫描；收到唤醒应答后发送结束指令，并回调去掉前6字节的数据。
     *
     * @param seconds 超时时间，单位秒
     * @param callback  结果返回
     */
    public int startScan(int seconds, ResponseCallback callback) {
        int ret;
        final ResponseCallback scanCallback = callback;
        Logger.info("Enter startScan");
        if (isClosed()) {
            return -1;
        }
        // Only one scan can run at a time; the flag is cleared when the close frame's callback
        // runs, or by cancel or close.
        if (scanning) {
            Logger.info("Scanning...");
            return -1;
        }
        scanning = true;
        ResponseCallback wakeCallback = new ResponseCallback() {
            @Override
            public void onResponse(int wake, byte[] data) {
                Logger.debug("wake = {}", wake);
                Logger.debug("data = {}", HexUtil.toHex(data));
                ResponseCallback closeCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(int close, byte[] data) {
                        setScanning(CardReader2.this, false);
                        Logger.debug("close = {}", close);
                    }
                };
                // The close callback clears scanning for any result it receives, including the
                // thread's -1 or -3, so a new scan becomes possible once the close exchange ends.
                transmit(1, newFrame(CardReader2.this, (byte) 0x15, (byte) 0xDC, new byte[]{}), 500, closeCallback);
                if (data == null || data.length <= 6) {
                    scanCallback.onResponse(wake, null);
                } else {
                    scanCallback.onResponse(wake, Arrays.copyOfRange(data, 6, data.length));
                }
            }
        };
        // The wake callback also receives the thread's -1 send failure or -3 timeout with null
        // data, and still sends the close frame then.
        ret = transmit(2, buildFrame((byte) 0x15, (byte) 0xDC, new byte[]{}), seconds * 1000, wakeCallback);
        Logger.debug("start = {}", ret);
        return ret;
    }

    /**
     * 在后台线程中发送帧，结果通过回调返回。
     */
    public final int transmit(int mode, Frame frame, int timeout, ResponseCallback callback) {
        if (frame != null && callback != null && comm != null) {
            Logger.debug("timeout = {}", timeout);
            new ExchangeThread(this, mode, callback, frame, timeout).start();
            return 0;
        }
        return -2;
    }

    /**
     * These static helpers forward to the given reader. ExchangeThread uses getComm, getChannel
     * and getPendingLatches, and the listeners above use storeResponse, newFrame and setScanning.
     */
    public static int startTransmit(CardReader2 reader, int mode, Frame frame, int timeout, ResponseCallback callback) {
        return reader.transmit(mode, frame, timeout, callback);
    }

    public static Transport getComm(CardReader2 reader) {
        return reader.comm;
    }

    public static Frame newFrame(CardReader2 reader, byte Ins, byte cmd, byte[] data) {
        return reader.buildFrame(Ins, cmd, data);
    }

    public static void storeResponse(CardReader2 reader, String ins, Frame frame) {
        reader.putResponse(ins, frame);
    }

    /**
     * Returns the value just set, not the previous one.
     */
    public static boolean setScanning(CardReader2 reader, boolean scan) {
        reader.scanning = scan;
        return scan;
    }

    public static Set<CountDownLatch> getPendingLatches(CardReader2 reader) {
        return reader.pendingLatches;
    }

    public static StateFrameReader getChannel(CardReader2 reader) {
        return reader.channel;
    }
}
