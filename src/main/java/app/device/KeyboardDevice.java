/*
 * Drives a USB-serial numeric keypad through a single shared instance. `init` opens the transport
 * with `UsbSerialHelper`, and `open` wraps it in a `StateFrameReader` that polls for incoming
 * frames. The beep, display, clear, indicator and version methods each build a short payload and
 * pass it to `sendAndWait`. `sendAndWait` adds a temporary `ChunkFrameHandler` listener to the
 * reader, sends a `Frame` from `buildPacket`, and blocks up to 200 ms while the listener stores
 * any data frame in `responses`. Key input goes through `startInput` instead: a worker thread
 * forwards data frames to a main-looper `Handler` until `cancelInput` counts down the shared
 * `latch` field or a timeout expires.
 */
package app.device;

import comm.frame.ChunkFrameHandler;
import comm.frame.StateFrameReader;
import comm.frame.Transport;

import protocol.Frame;
import protocol.ResponseCallback;

import usbserial.UsbSerialHelper;

import app.util.HexUtil;
import util3.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KeyboardDevice implements Device {
    /**
     * Defaults are set in the constructor and can be changed by `setDeviceIds`; only `init` reads
     * them, to find the USB device.
     */
    public int vendorId, productId;
    /**
     * Created eagerly and returned by `getInstance`; the public constructor still lets other
     * instances exist, each starting its own `HandlerThread`.
     */
    public static KeyboardDevice device = new KeyboardDevice();
    /**
     * Replaced by a new reader on every `open` and set to null by `close`; `isClosed` treats a
     * null reader as closed.
     */
    public StateFrameReader queue;
    public Transport comm;
    public Context context;

    public HandlerThread handlerThread;
    /**
     * Keyed by the hex text of the command code. Every command here uses code 0xDC, so they all
     * share one slot, and `takeResponse` leaves the key in place with a null value.
     */
    public Map<String, Frame> responses = new HashMap<>();
    /**
     * Worker thread from the latest `startInput`; `close` uses a non-null value to decide whether
     * to call `cancelInput`.
     */
    public Thread thread = null;
    /**
     * Latch of the latest `startInput` worker. `cancelInput` counts it down once and then clears
     * it.
     */
    public CountDownLatch latch = null;
    /**
     * Transport that `init` opened itself. While it is non-null, `init` returns 0 without
     * reopening.
     */
    public Transport commOwned = null;


    public static KeyboardDevice getInstance() {
        return device;
    }

    public KeyboardDevice() {
        vendorId = 0x294A;
        productId = 0x8B01;
        // Started at construction with priority -20 and kept for the object's lifetime.
        handlerThread = new HandlerThread("number keyboard", -20);
        handlerThread.start();
    }

    /**
     * 设置键盘的蜂鸣器
     * @param tone 音调
     * @param enable 是否开启蜂鸣器
     * @return 0 为成功，负数为失败
     *         -1 是设备未开启
     */
    public int setBeepParams(byte tone, boolean enable) {
        final byte CMD_CODE = (byte) 0xDC;
        final byte SETTING = 0x05;
        byte[] buffer = new byte[128];
        int ret;
        byte[] temp;

        if (isClosed()) {
            return -1;
        }

        // Bytes 0 to 2 are the same for every command in this class; byte 3 selects the function
        // (5 beep, 2 display, 1 clear, 7 indicators, 4 version).
        buffer[0] = 0x01;
        buffer[1] = 0x20;
        buffer[2] = 0;
        buffer[3] = SETTING;

        buffer[4] = tone;
        buffer[5] = (byte) (enable ? 1 : 0);
        // Only the 6 meaningful bytes are sent, not the 128-byte scratch buffer.
        temp = Arrays.copyOf(buffer, 6);
        // Flag 0 returns as soon as an acknowledgement frame arrives, giving 0 on success, -1 if
        // the send fails, and -3 after the 200 ms timeout.
        ret = sendAndWait(0, (byte) 0x15, CMD_CODE, temp, null);
        Logger.info("ret = {}", ret);
        return ret;
    }

    /**
     * 设置键盘连接的设备参数
     */
    public void setDeviceIds(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    /**
     * 打开设备
     * @return 0 为成功，负数为失败
     */
    public int init(Context context) {
        this.context = context;
        // A failed open clears `commOwned` at the next step, so a later `init` call tries again.
        if (commOwned == null) {
            int ret;
            commOwned = UsbSerialHelper.open(context, vendorId, productId);
            if (commOwned == null) {
                return -1;
            }
            ret = this.open(commOwned);
            if (ret != 0) {
                commOwned = null;
            }
            return ret;
        }
        return 0;
    }

    @Override
    public int open(Transport commInterface) {
        if (commInterface == null) {
            Logger.info("commInterface null");
            return -2;
        }
        comm = commInterface;
        int ret;
        // The transport is closed before `available()` is called, and a nonzero result from
        // `available()` is passed back as the error.
        comm.close();
        ret = comm.available();
        if (ret != 0) {
            Logger.info("commOpen err = {}", ret);
            return ret;
        }
        // Stale replies from an earlier session are dropped so `takeResponse` cannot return them.
        responses.clear();

        // Each open builds a fresh reader on the new transport, polling with `period` 50 and
        // `initialDelay` 10.
        queue = new StateFrameReader(comm, 0);
        queue.period = 50;
        queue.initialDelay = 10;
        return ret;
    }

    /**
     * 关闭设备并释放资源
     */
    @Override
    public void close() {
        // Releases any input worker before the transport and reader it listens on are cleared.
        if (thread != null) {
            cancelInput();
        }
        if (comm != null) {
            comm.close();
        }
        commOwned = null;
        comm = null;
        if (queue != null) {
            // Removes every listener, including ones still held by workers, before the reader is
            // dropped.
            queue.clearListeners();
        }
        queue = null;
        responses.clear();
    }

    /**
     * 检测是否已经打开设备
     * @return true 未打开 false 已经打开
     */
    @Override
    public boolean isClosed() {
        if (comm == null || queue == null) {
            Logger.info("Device is closed!");
            return true;
        }
        return false;
    }

    /**
     * 设置键盘显示的字符
     * @param line 行数
     * @param column 列数
     * @param at 对齐方式 [0, 2]
     * @param dispStr 显示的字符串，最多 16 个字符
     * @return 0 为成功，负数为失败
     *         -1 是设备未开启
     */
    public int setLineDisplay(int line, int column, int at, String dispStr) {
        final byte CMD_CODE = (byte) 0xDC;
        byte[] buffer = new byte[128];
        int ret;
        byte[] temp;

        if (isClosed()) {
            return -1;
        }

        // The limit counts characters, not bytes. Under GB2312 each Chinese character takes two
        // bytes, so 16 of them give 32 bytes; plus the 7-byte header that is 39, which fits the
        // 128-byte buffer.
        if (dispStr == null || dispStr.length() > 16) {
            return -2;
        }
        Logger.info("enter setLineDisplay {}", dispStr);

        if (at < 0 || at > 2) {
            Logger.info("align err {}", at);
            return -2;
        }

        buffer[0] = 0x01;
        buffer[1] = 0x20;
        buffer[2] = 0;
        buffer[3] = 2;

        buffer[4] = (byte)(line - 1);
        buffer[5] = (byte)column;
        buffer[6] = (byte)at;
        try {
            temp = dispStr.getBytes("GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            Logger.info("UnsupportedEncodingException");
            return -2;
        }
        Logger.info(" {}", HexUtil.toHexString(temp));
        System.arraycopy(temp, 0, buffer, 7, temp.length);
        // The payload is trimmed to the header plus the encoded text; for "12.50" that is 7 + 5 =
        // 12 bytes.
        temp = Arrays.copyOf(buffer, 7 + temp.length);
        ret = sendAndWait(0, (byte) 0x15, CMD_CODE, temp, null);
        Logger.info("ret = {}", ret);
        return ret;
    }

    /**
     * 清除键盘字符显示
     * @param line 行数，0 为全部
     */
    public void clearScreen(int line) {
        final byte CMD_CODE = (byte) 0xDC;
        byte[] buffer = new byte[128];
        byte LINE = 0;
        byte[] temp;

        Logger.info("enter clearScreen");
        if (isClosed()) {
            return;
        }

        LINE = (line == 0) ? -1 : (byte)(line - 1);
        buffer[0] = 1;
        buffer[1] = 0x20;
        buffer[2] = 0;
        buffer[3] = 1;
        buffer[4] = LINE;
        temp = Arrays.copyOf(buffer, 5);
        sendAndWait(0, (byte) 0x15, CMD_CODE, temp, null);
    }

    /**
     * 控制键盘上的指示灯
     * @param redLED true为打开，false为关闭
     * @param greenLED true为打开，false为关闭
     * @param tone 音调
     * @return 0 为成功，负数为失败
     *         -1 是设备未开启
     */
    public int setIndicators(boolean redLED, boolean greenLED, int tone) {
        final byte CMD_CODE = (byte) 0xDC;
        byte[] buffer = new byte[128];
        int ret;
        byte[] temp;
        byte SWITCH;

        if (isClosed()) {
            return -1;
        }

        // Both LEDs on gives 0xFF, red only 0x01, green only 0x02, and neither 0x00.
        SWITCH = redLED ? greenLED ? (byte)0xFF : (byte)(0x01): greenLED ? (byte)(0x02) : (byte)(0x00);
        buffer[0] = 0x01;
        buffer[1] = 0x20;
        buffer[2] = 0;
        buffer[3] = 7;
        buffer[4] = SWITCH;
        buffer[5] = (byte)tone;
        temp = Arrays.copyOf(buffer, 6);
        ret = sendAndWait(0, (byte) 0x15, CMD_CODE, temp, null);
        Logger.info("ret = {}", ret);
        return ret;
    }

    /**
     * 获取键盘固件版本号
     * @return 错误为null，否则返回byte数组
     */
    public byte[] getVersion() {
        final byte CMD_CODE = (byte) 0xDC;
        byte[] buffer = new byte[128];
        byte[] buf;
        byte[] temp;
        int ret;

        if (isClosed()) {
            return null;
        }

        buffer[0] = 0x01;
        buffer[1] = 0x20;
        buffer[2] = 0x00;
        buffer[3] = 0x04;
        temp = Arrays.copyOf(buffer, 4);
        // Flag 1 makes `sendAndWait` ignore the acknowledgement and wait for a data frame, whose
        // data is copied into this 8-byte buffer. A reply longer than 8 bytes would not fit the
        // copy.
        buf = new byte[8];
        ret = sendAndWait(1, (byte) 0x15, CMD_CODE, temp, buf);
        Logger.info("getVersion ret = {}", ret);
        // Covers send failure (-1), timeout (-3) and an error or empty reply (0). Otherwise bytes
        // 4 to 7 of the reply are returned.
        if (ret <= 0) {
            return null;
        } else {
            return Arrays.copyOfRange(buf, 4, 8);
        }
    }

    /**
     * 启动键盘输入模式
     * @param callback 数字键盘输入处理回调
     * @param timeout 超时时间（单位毫秒）
     *                0 没有超时
     *                >0 超时时间
     * @return 0 为成功，负数为失败
     */
    public int inputNumber(final int timeout, final ResponseCallback callback) {
        Logger.info("enter inputNumber");

        int ret = 0;
        if (isClosed()) {
            return -1;
        }

        // Each key arrives on the main thread with err 0 and the frame data. When timeout is above
        // 0 and no cancel comes, a final -3 is delivered directly from the worker thread instead.
        ret = startInput(callback, timeout);
        if (ret != 0) {
            Logger.info("inputNumber ret = {}", ret);
        }
        return ret;
    }

    /**
     * 获取当前按下的按键
     * @param timeout 超时时间（单位毫秒）
     * @return 按键值，-1 为设备未开启
     */
    public byte getInputKey(final int timeout) {
        // This local latch is separate from the `latch` field that `cancelInput` uses.
        final CountDownLatch latch = new CountDownLatch(1);
        final byte[] temp = new byte[4];
        if (isClosed()) {
            // Parses to the byte value -1.
            return Byte.valueOf("-1");
        }
        // Callers must stay off the main thread. The key is delivered through a main-looper
        // `Handler`, so awaiting here on the main thread would block delivery until the timeout.
        // Only the first 4 bytes of a successful frame are kept.
        int ret = startInput(new ResponseCallback() {
            @Override
            public void onResponse(int err, byte[] resp) {
                if (err == 0 && resp != null && resp.length >= 4) {
                    System.arraycopy(resp, 0, temp, 0, 4);
                }
                latch.countDown();
            }
        }, timeout);
        if (ret < 0) {
            Logger.info("getInputKey ret = {}", ret);
            // `startInput` fails only for a null callback, which cannot happen here, so this
            // returns 0.
            return '\0';
        } else {
            try {
                // With a timeout, the worker's own -3 callback also releases this latch without
                // filling `temp`, so a timeout returns 0. Any keys that arrive before the worker's
                // timeout only overwrite `temp` after it has been read.
                if (timeout == 0) {
                    latch.await();
                    // Releases the input thread, which otherwise waits until cancelInput.
                    cancelInput();
                } else {
                    latch.await(timeout, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.info(HexUtil.toHexString(temp));
            // The fourth byte of the first key frame is treated as the key value.
            return temp[3];
        }
    }

    /**
     * 取消数字输入
     */
    public void cancelInput() {
        Logger.debug("Enter cancelInput");
        // Reaches only the most recent `startInput` worker; clearing the field makes a second call
        // a no-op.
        if (latch != null) {
            latch.countDown();
            latch = null;
        }
    }

    /**
     * 发送指令并等待应答
     * @param flag 0 - 收到确认应答即返回，非0 - 等待数据应答
     * @param buf 接收应答数据的缓存，可为null
     * @return 应答数据长度，-1 为发送失败，-3 为超时
     */
    public final int sendAndWait(int flag, byte groupCode, byte codeId, byte[] data, byte[] buf) {
        String str;
        int length = 0;
        Frame packet;
        ChunkFrameHandler handler;
        CountDownLatch latch;
        boolean ret;

        // This key links the listener's stored reply to the `takeResponse` call below.
        str = HexUtil.toHex(codeId);
        final int flagCopy = flag;
        latch = new CountDownLatch(1);
        final String key = str;
        final CountDownLatch latchCopy = latch;
        handler = new ChunkFrameHandler(comm) {
            @Override
            public void handlePacket(Frame p) {
                Frame frame = p;
                // A 0x20 frame ends the wait only for flag 0, and a 0x2F frame ends it without
                // storing anything. Any other frame is stored as the reply before the latch is
                // released.
                if (frame.command == 0x20) {
                    if (flagCopy == 0) {
                        Logger.debug("response Data ok");
                        latchCopy.countDown();
                    }
                } else if (frame.command == 0x2F) {
                    Logger.debug("response Data error");
                    latchCopy.countDown();
                } else {
                    putResponse(key, frame);
                    latchCopy.countDown();
                }
            }
        };
        packet = buildPacket(groupCode, codeId, data);

        // Pending input is discarded before the listener is registered and the packet goes out.
        comm.reset();
        queue.addListener(handler);
        int len = handler.sendPacket(packet);
        if (len < 0) {
            Logger.info("sendData err = {}", len);
            queue.removeListener(handler);
            return -1;
        }

        ret = false;
        try {
            // Fixed 200 ms for every command; a reply arriving after `removeListener` is lost.
            ret = latch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.info("CountDownLatch.await {}", ret);
        queue.removeListener(handler);
        // Also clears the slot after a timeout, so a stored reply is never read by a later call.
        Frame frame = takeResponse(key);
        // Returns the reply length when data was copied (8 for an 8-byte version reply), 0 for an
        // acknowledgement or when `buf` is null, and -3 on timeout.
        if (ret && frame != null && frame.data != null && buf != null) {
            System.arraycopy(frame.data, 0, buf, 0, frame.data.length);
            length = frame.data.length;
        } else if (ret) {
            length = 0;
        } else {
            Logger.info("time out");
            length = -3;
        }
        return length;
    }

    /**
     * 在后台线程中监听按键数据，并在主线程中回调
     */
    public final int startInput(final ResponseCallback callback, final int timeout) {
        if (callback == null) {
            return -2;
        }
        // Bound to the main looper, so every key callback runs on the UI thread with `msg.what` as
        // the error code.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug("msg.what {}", msg.what);
                callback.onResponse(msg.what, (byte[]) msg.obj);
            }
        };

        final CountDownLatch inputLatch = new CountDownLatch(1);
        // The latch is published before the thread starts so `cancelInput` can reach it. A second
        // `startInput` overwrites it, and the earlier worker can then end only through its
        // timeout.
        latch = inputLatch;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Acknowledgement and error frames are only logged; every other frame's data is
                // posted as a key event.
                ChunkFrameHandler thisHandler = new ChunkFrameHandler(comm) {
                    @Override
                    public void handlePacket(Frame p) {
                        Frame frame = p;
                        if (frame.command == 0x20) {
                            Logger.debug("response Data ok");
                        } else if (frame.command == 0x2F) {
                            Logger.debug("response Data error");
                        } else {
                            Logger.debug("data {}", HexUtil.toHexString(frame.data));
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = frame.data;
                            handler.sendMessage(msg);
                        }
                    }
                };
                queue.addListener(thisHandler);

                boolean middleOut = false;
                try {
                    if (timeout != 0) {
                        // True means `cancelInput` released the wait. False means the timeout
                        // passed, and -3 is reported directly on this worker thread, not through
                        // the `Handler`.
                        middleOut = inputLatch.await(timeout, TimeUnit.MILLISECONDS);
                        queue.removeListener(thisHandler);
                        if (!middleOut) {
                            Logger.debug("time out");
                            callback.onResponse(-3, null);
                        }
                    } else {
                        // With no timeout, the worker and its listener stay active until
                        // `cancelInput` or `close`.
                        inputLatch.await();
                        queue.removeListener(thisHandler);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread = new Thread(r);
        thread.start();
        return 0;
    }

    public final Frame buildPacket(byte groupCode, byte codeId, byte[] data) {
        // Device 1 and type 3 are fixed. Every caller here passes group 0x15 and code 0xDC, which
        // end up in `tag` and `command`.
        Frame frame = new Frame(0);
        frame.device = 1;
        frame.type = 3;
        frame.command = codeId;
        frame.tag = groupCode;
        frame.data = data;
        return frame;
    }

    public final void putResponse(String key, Frame frame) {
        responses.put(key, frame);
    }

    public final Frame takeResponse(String key) {
        Frame frame = responses.get(key);
        if (null != frame) {
            // Stores null rather than removing the entry, so a reply can be taken only once.
            responses.put(key, null);
        }
        return frame;
    }
}
