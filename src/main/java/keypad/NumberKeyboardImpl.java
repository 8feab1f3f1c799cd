/*
 * Drives an external numeric keypad over a serial link. Open builds the transport, PinPadComm and
 * a worker thread; display, option, mode and version requests then go out as short command frames.
 * Keys are read either directly or by listenKeys on the worker. Each payload starts with 1, 32, 0
 * and a command number (1 clear, 2 text, 4 version, 5 option, 7 mode) and is sent through
 * sendFrame with a 100 timeout. The other methods need the protocol or workerHandler that open
 * sets. Close releases the port and ends the worker, and a later open rebuilds both.
 */
package keypad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.xinguodu.ddiinterface.Ddi;

import app.printer2.Alignment;
import app.protocol.PinPadComm;
import apdu.LimitSet;
import comm.frame.Transport;
import keyboard.KeyListener2;
import keyboard.KeypadDevice;
import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;
import java.util.Locale;

public class NumberKeyboardImpl implements KeypadDevice {
    public static final int MODE_DEFAULT = 1;
    public Context context;
    public Handler workerHandler = null;
    public HandlerThread workerThread;

    public Transport serialDevice = null;
    public PinPadComm protocol = null;
    /**
     * Read by the listener loop on the worker thread and written by stopListen, close and
     * listenKeys on the caller's thread, hence volatile.
     */
    public volatile boolean cancelled = false;

    public NumberKeyboardImpl(Context context) {
        Logger.info("NumberKeyboradImpl enter");
        this.context = context;
    }

    @Override // keyboard.KeypadDevice
    public byte getInputKey(int timeout) {
        // Returns byte 3 of a 4-byte frame; a receive error also returns 0, so a caller cannot
        // tell it from a key value of 0.
        byte[] respnose = new byte[4];
        int ret = protocol.receiveFrame(respnose, timeout);
        if (ret < 0) {
            Logger.debug("getInputKey ret = {}", ret);
            return 0;
        }
        Logger.debug(HexUtil.bytesToHex(respnose));
        return respnose[3];
    }

    @Override // keyboard.KeypadDevice
    public int setOption(byte value, boolean flag) {
        int ret;
        byte[] reqBuf = new byte[128];
        reqBuf[0] = 1;
        reqBuf[1] = 32;
        reqBuf[2] = 0;
        reqBuf[3] = 5;
        reqBuf[4] = value;
        reqBuf[5] = (byte) (flag ? 1 : 0);
        ret = protocol.sendFrame((byte) 21, (byte) -36, Arrays.copyOf(reqBuf, 6), null, 100);
        Logger.debug("ret = {}", ret);
        return ret;
    }

    @Override // keyboard.KeypadDevice
    public void clearScreen(int mode) {
        byte[] reqBuf = new byte[128];
        Logger.debug("enter clearScreen");
        // 0 addresses every line, otherwise the 1-based line number
        byte screenId = mode == 0 ? (byte) -1 : (byte) (mode - 1);
        reqBuf[0] = 1;
        reqBuf[1] = 32;
        reqBuf[2] = 0;
        reqBuf[3] = 1;
        reqBuf[4] = screenId;
        protocol.sendFrame((byte) 21, (byte) -36, Arrays.copyOf(reqBuf, 5), null, 100);
    }

    @Override // keyboard.KeypadDevice
    public int open(Transport transport) {
        Transport tempdev;
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        // Any previous worker is quit before a new one is made, so repeated open calls leave one
        // worker; -10 is the thread priority.
        workerThread = new HandlerThread("numberThread", -10);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Transport over Ddi serial port 1, used only when the caller passes null.
        tempdev =new Transport() {
            @Override // comm.frame.Transport
            public void close() {
                Ddi.ddi_com_close(1);
            }

            @Override // comm.frame.Transport
            public int available() {
                LimitSet param = new LimitSet(0);
                param.min = 115200;
                param.warn = 0;
                param.max = 8;
                param.alert = 1;
                // Passes a LimitSet with these values to Ddi.i and returns its result, which open
                // then returns as its own.
                return Ddi.i(1, param);
            }

            @Override // comm.frame.Transport
            public void reset() {
                Ddi.ddi_com_clear(1);
            }

            @Override // comm.frame.Transport
            public int send(byte[] buffer, int length) {
                return Ddi.ddi_com_write(1, buffer, length);
            }

            @Override // comm.frame.Transport
            public int read(byte[] buffer, int length) {
                int actualLengrh = Ddi.ddi_com_read(1, buffer, length);
                // A -1 from the driver is reported as 0 bytes read, while 0 and other negative
                // results become -1.
                if (actualLengrh == -1) {
                    return 0;
                }
                if (actualLengrh <= 0) {
                    return -1;
                }
                return actualLengrh;
            }
        };
        // The previous device is reset and closed even when the same transport object is passed
        // again.
        if (serialDevice != null) {
            serialDevice.reset();
            serialDevice.close();
        }
        Transport temp = transport;
        if (temp == null) {
            temp = tempdev;
        }
        if (transport == null) {
            serialDevice = tempdev;
        } else {
            serialDevice = transport;
        }
        protocol = new PinPadComm(temp);
        return temp.available();
    }

    @Override // keyboard.KeypadDevice
    public void close() {
        // After close, protocol is null, so every method but open and stopListen needs a new open;
        // setting cancelled also ends a running listener loop.
        if (serialDevice != null) {
            serialDevice.reset();
            serialDevice.close();
        }
        serialDevice = null;
        protocol = null;
        cancelled = true;
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread.interrupt();
        }
        workerThread = null;
    }

    @Override // keyboard.KeypadDevice
    public int setLineDisplay(int line, int additionFlag, Alignment align, String text) {
        byte[] respnose;
        byte[] reqBuf = new byte[128];
        // Null text or text over 16 characters is refused with -2 before any frame is sent.
        if (text == null || text.length() > 16) {
            return -2;
        }
        Logger.debug("enter setLineDisplay {}", text);
        int alignFlag;
        if (align == Alignment.CENTER) {
            alignFlag = 2;
        } else if (align == Alignment.RIGHT) {
            alignFlag = 1;
        } else {
            alignFlag = 0;
        }
        reqBuf[0] = 1;
        reqBuf[1] = 32;
        reqBuf[2] = 0;
        reqBuf[3] = 2;
        // Callers number lines from 1; the frame carries them from 0.
        reqBuf[4] = (byte) (line - 1);
        reqBuf[5] = (byte) additionFlag;
        reqBuf[6] = (byte) alignFlag;
        System.arraycopy(text.getBytes(), 0, reqBuf, 7, text.length());
        // The payload is 7 header bytes plus the text, so "PIN" gives 10 bytes.
        respnose = Arrays.copyOf(reqBuf, text.length() + 7);
        int ret = protocol.sendFrame((byte) 21, (byte) -36, respnose, null, 100);
        Logger.debug("ret = {}", ret);
        return ret;
    }

    @Override // keyboard.KeypadDevice
    public int listenKeys(final int timeout, final KeyListener2 listener) {
        if (listener == null) {
            return -2;
        }
        cancelled = false;
        // The loop runs on the worker thread and ends with one onResult call: 0 when byte 3 is 1,
        // -6 when it is 2, -1 on receive status -1, -3 after the timeout. Keys arrive through
        // onSendKey without ending it. A stop or close ends it silently between 300 ms reads.
        workerHandler.post(new Runnable() {
            // Captured when listenKeys posts the task, so the timeout counts from that call;
            // timeout 30 ends after 30000 ms, and 0 or less waits with no limit.
            public long startTime = System.currentTimeMillis();
            public int lastStatus;
            public byte[] readBuffer = new byte[4];

            @Override // java.lang.Runnable
            public void run() {
                while (!NumberKeyboardImpl.this.cancelled) {
                    // Read on each pass because close sets protocol to null; the loop then returns
                    // without calling the listener.
                    PinPadComm comm = NumberKeyboardImpl.this.protocol;
                    if (comm == null) {
                        return;
                    }
                    lastStatus = comm.receiveFrame(readBuffer, 300);
                    if (lastStatus > 0) {
                        // Byte 3 is tested before byte 1, so a key frame whose value byte is 1 or
                        // 2 is taken as a result rather than a key.
                        if (readBuffer[3] == 2) {
                            listener.onResult(-6);
                            return;
                        } else if (readBuffer[3] == 1) {
                            listener.onResult(0);
                            return;
                        } else if (readBuffer[1] == 33) {
                            Logger.debug(String.format(Locale.US, "key value = 0x%02X", readBuffer[3]));
                            listener.onSendKey(readBuffer[3]);
                            Arrays.fill(readBuffer, (byte) 0);
                        } else {
                            // frames other than key events go straight to the next read
                            continue;
                        }
                    } else if (lastStatus == -1) {
                        listener.onResult(-1);
                        return;
                    }
                    if (timeout > 0 && System.currentTimeMillis() > ((long) (timeout * 1000)) + startTime) {
                        listener.onResult(-3);
                        return;
                    }
                }
            }
        });
        return 0;
    }

    @Override // keyboard.KeypadDevice
    public byte[] getVersion() {
        byte[] response = new byte[8];
        byte[] requestBuffer = new byte[128];
        requestBuffer[0] = 1;
        requestBuffer[1] = 32;
        requestBuffer[2] = 0;
        requestBuffer[3] = 4;
        int ret = protocol.sendFrame((byte) 21, (byte) -36, Arrays.copyOf(requestBuffer, 4), response, 100);
        Logger.debug("getVersion ret = {}", ret);
        if (ret != 0) {
            return null;
        }
        // Only bytes 4 to 7 of the 8-byte response are returned; any nonzero send result gives
        // null.
        return Arrays.copyOfRange(response, 4, 8);
    }

    @Override // keyboard.KeypadDevice
    public void stopListen() {
        this.cancelled = true;
    }

    @Override // keyboard.KeypadDevice
    public int setMode(boolean first, boolean second, int flag) {
        byte[] ext = new byte[128];
        // Both flags give 0xFF, first alone gives 1, second alone gives 2, and neither gives 0.
        byte mode = (byte) ((first ? second ? (byte) 255 : (byte) 1 : second ? (byte) 2 : 0) & 255);
        ext[0] = 1;
        ext[1] = 32;
        ext[2] = 0;
        ext[3] = 7;
        ext[4] = mode;
        ext[5] = (byte) (flag & 255);
        int ret = protocol.sendFrame((byte) 21, (byte) -36, Arrays.copyOf(ext, 6), null, 100);
        Logger.debug("ret = {}", ret);
        return ret;
    }
}
