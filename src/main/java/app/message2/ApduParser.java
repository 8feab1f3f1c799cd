package app.message2;

import android.content.Context;

import app.qrcode.PosConstants;

/**
 * Sends one MessageWriter frame over the open link and reads the reader's answer frame.
 * An answer is 'M' 'F', two BCD length bytes, then that many bytes ('/', command id, sequence,
 * two status digits and the body), then 0x02 and an XOR checksum of everything from the first
 * length byte to the 0x02. A failed exchange gives a MessageReader whose length is negative;
 * errorCodeOf turns that length into the ErrorCode.
 */
public class ApduParser {
    /** The byte link a frame goes over (Bluetooth, BLE, serial, HID). */
    public interface Channel {
        int write(byte[] data, int offset, int length);

        int read(byte[] data, int offset, int length);

        void clearBuffer();

        boolean isOpen();

        void init(Context context);

        boolean connect(String address);

        void close();
    }

    public static final int ERR_TIMEOUT = -1;
    public static final int ERR_DISCONNECTED = -2;
    public static final int ERR_CHECKSUM = -3;
    public static final int ERR_CANCEL = -4;
    public static final int ERR_SEND = -5;

    public static final int DEFAULT_TIMEOUT = 10000;

    public static Channel channel;
    public static Context context;
    public static volatile boolean cancelled = false;
    public static volatile boolean stopFlag = false;
    public static volatile boolean stopRequested = false;
    public static boolean scanEnabled = true;

    public static void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    public static PosConstants.ErrorCode errorCodeOf(int length) {
        switch (length) {
            case ERR_TIMEOUT:
                return PosConstants.ErrorCode.TIMEOUT;
            case ERR_DISCONNECTED:
                return PosConstants.ErrorCode.CONNDISCONNECT;
            case ERR_CHECKSUM:
                return PosConstants.ErrorCode.LRCDATAERR;
            case ERR_CANCEL:
                return PosConstants.ErrorCode.CANCEL;
            case ERR_SEND:
                return PosConstants.ErrorCode.CONNFAIL;
            default:
                return PosConstants.ErrorCode.OTHERERR;
        }
    }

    public static MessageReader exchange(MessageWriter writer) {
        return exchangeWithTimeout(writer, DEFAULT_TIMEOUT);
    }

    public static MessageReader transmit(MessageWriter writer) {
        return exchangeWithTimeout(writer, DEFAULT_TIMEOUT);
    }

    public static MessageReader transceive(MessageWriter writer, int timeout) {
        return exchangeWithTimeout(writer, timeout);
    }

    public static MessageReader transceiveTimeout(MessageWriter writer, int timeout) {
        return exchangeWithTimeout(writer, timeout);
    }

    public static synchronized MessageReader exchangeWithTimeout(MessageWriter writer, int timeout) {
        Channel link = channel;
        if (link == null || !link.isOpen()) return new MessageReader(new byte[0], ERR_DISCONNECTED);
        cancelled = false;
        int bodyLength = 0;
        for (byte[] chunk : writer.chunks) bodyLength += chunk.length;
        byte[] frame = new byte[bodyLength + 10];
        int frameLength = writer.buildFrame(frame);
        link.clearBuffer();
        if (link.write(frame, 0, frameLength) < 0) return new MessageReader(new byte[0], ERR_SEND);
        return readFrame(link, timeout);
    }

    /** Reads one answer frame; the returned reader's length is the whole frame or an error code. */
    public static MessageReader readFrame(Channel link, int timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        byte[] head = new byte[4];
        // Skip bytes until 'M' 'F'.
        int matched = 0;
        while (matched < 2) {
            int r = readFully(link, head, matched, 1, deadline);
            if (r < 0) return new MessageReader(new byte[0], r);
            if (matched == 0 && head[0] == 'M') matched = 1;
            else if (matched == 1 && head[1] == 'F') matched = 2;
            else if (matched == 1 && head[1] == 'M') matched = 1;
            else matched = 0;
        }
        int r = readFully(link, head, 2, 2, deadline);
        if (r < 0) return new MessageReader(new byte[0], r);
        int length = MessageUtil.fromBcd(head[2]) * 100 + MessageUtil.fromBcd(head[3]);
        byte[] frame = new byte[4 + length + 2];
        System.arraycopy(head, 0, frame, 0, 4);
        r = readFully(link, frame, 4, length + 2, deadline);
        if (r < 0) return new MessageReader(new byte[0], r);
        byte[] checked = MessageUtil.slice(frame, 2, length + 3);
        if (frame[frame.length - 2] != 2 || MessageUtil.checksum(checked, checked.length) != frame[frame.length - 1]) {
            return new MessageReader(frame, ERR_CHECKSUM);
        }
        return new MessageReader(frame, frame.length);
    }

    public static int readFully(Channel link, byte[] buffer, int offset, int count, long deadline) {
        int done = 0;
        while (done < count) {
            if (cancelled || stopFlag) return ERR_CANCEL;
            if (!link.isOpen()) return ERR_DISCONNECTED;
            int n = link.read(buffer, offset + done, count - done);
            if (n > 0) {
                done += n;
                continue;
            }
            if (System.currentTimeMillis() >= deadline) return ERR_TIMEOUT;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return ERR_CANCEL;
            }
        }
        return done;
    }
}
