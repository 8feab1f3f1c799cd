// Stand-in for the vendor POS SDK's com.pos.sdk.accessory.PosAccessoryManager: the security
// processor's accessories (versions, RTC, beeper, LEDs) and its raw command channel, which the SP
// printer uses. Every raw print frame is kept (printedFrames) and answered to the listeners with a
// status reply; paperOut makes the printer answer "no paper".
package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosByteArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PosAccessoryManager {

    public interface EventListener {
        void onInfo(PosAccessoryManager manager, int what, int extra);

        void onError(PosAccessoryManager manager, int what, int extra);

        void onTransmitRawCmdRet(PosAccessoryManager manager, byte[] response);
    }

    public static final int VERSION_TYPE_SP = 1;
    public static final int VERSION_TYPE_MP = 2;
    public static final int VERSION_TYPE_AP = 3;
    public static final int VERSION_TYPE_HW = 4;
    public static final int VERSION_TYPE_SDK = 5;
    public static final int VERSION_TYPE_PSN = 6;
    public static final int VERSION_TYPE_DSN = 7;
    public static final int VERSION_TYPE_DSN2 = 8;
    public static final int VERSION_TYPE_KERNEL = 9;

    private static PosAccessoryManager instance;
    private final List<EventListener> listeners = new ArrayList<>();
    /** The raw frames sent to the SP, in order. */
    public final List<byte[]> printedFrames = new ArrayList<>();
    /** Beeps and LED states asked for, as text, in order. */
    public final List<String> events = new ArrayList<>();
    public volatile boolean paperOut = false;
    private long clockOffset = 0;

    /** Values of getVersion by type; a run may change them. */
    public final String[] versions = {"", "SP-1.0.0", "MP-1.0.0", "AP-1.0.0", "HW-1.0",
            "2.1.30_20180101", "PSN0000001", "DSN00000001", "KSN00000001", "KERNEL-1.0"};

    public static synchronized PosAccessoryManager getDefault() {
        if (instance == null) {
            instance = new PosAccessoryManager();
        }
        return instance;
    }

    public String getVersion(int type) {
        if (type < 1 || type >= versions.length) {
            return null;
        }
        return versions[type];
    }

    public String getSdkVersion() {
        return versions[VERSION_TYPE_SDK];
    }

    public String getSpVersion() {
        return versions[VERSION_TYPE_SP];
    }

    /** 6 bytes BCD YYMMDDhhmmss of the SP clock. */
    public byte[] getDateTime() {
        String s = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) (((s.charAt(2 * i) - '0') << 4) | (s.charAt(2 * i + 1) - '0'));
        }
        return b;
    }

    /** Sets the SP clock from 6 (YYMMDDhhmmss) or 7 (YYYYMMDDhhmmss) BCD bytes. */
    public int setDateTime(byte[] time) {
        if (time == null || (time.length != 6 && time.length != 7)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : time) {
            sb.append((b >> 4) & 0x0f).append(b & 0x0f);
        }
        try {
            String pattern = time.length == 6 ? "yyMMddHHmmss" : "yyyyMMddHHmmss";
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            clockOffset = f.parse(sb.toString()).getTime() - System.currentTimeMillis();
            return 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    public synchronized void setBeep(boolean on, int frequency, int durationMs) {
        events.add("beep " + on + " " + frequency + " " + durationMs);
    }

    public synchronized void setLed(int led, boolean on) {
        events.add("led " + led + " " + on);
    }

    public synchronized void setLedFlash(int led, int onMs, int offMs) {
        events.add("ledflash " + led + " " + onMs + " " + offMs);
    }

    public synchronized void setScannerLed(int sp, boolean on) {
        events.add("scannerled " + sp + " " + on);
    }

    public synchronized void registerListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public int transmitRawCmd(boolean needResponse, byte[] frame, PosByteArray out) {
        return transmitRawCmdEx(0, needResponse, frame, out);
    }

    /**
     * Takes a frame 02 LEN(2) ID CMD ... 03 LRC. The reply repeats the first five bytes and carries
     * the status in bytes 5 and 6 (00 00 done, FD A7 no paper).
     */
    public int transmitRawCmdEx(int sp, boolean needResponse, byte[] frame, PosByteArray out) {
        if (frame == null || frame.length < 7 || frame[0] != 0x02 || frame[frame.length - 2] != 0x03) {
            return -1;
        }
        List<EventListener> ls;
        synchronized (this) {
            printedFrames.add(frame.clone());
            ls = new ArrayList<>(listeners);
        }
        byte[] reply = new byte[9];
        System.arraycopy(frame, 0, reply, 0, 5);
        if (paperOut) {
            reply[5] = (byte) 0xFD;
            reply[6] = (byte) 0xA7;
        }
        reply[7] = 0x03;
        if (out != null && needResponse) {
            out.set(reply);
        }
        for (EventListener l : ls) {
            l.onTransmitRawCmdRet(this, reply.clone());
        }
        return 0;
    }

    /** Clears what was recorded. */
    public synchronized void clearRecords() {
        printedFrames.clear();
        events.clear();
    }
}
