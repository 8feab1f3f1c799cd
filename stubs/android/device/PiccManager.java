// Stand-in for android.device.PiccManager, the contactless reader of the i9100 / i9000s ROM framework.
// The run presents a card with PiccManager.present(uid, sak, atqa, ats, apdu -> response-with-SW) (a null card
// function for a Mifare Classic card, whose blocks are kept here: 16 bytes each, value blocks in the Mifare
// value layout); remove() takes it away. request/antisel/activateEx/apduTransmit and the m1_* calls work on it.
package android.device;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PiccManager {
    private static byte[] uid, atqa, ats;
    private static byte sak;
    private static Function<byte[], byte[]> card;
    private static final Map<Integer, byte[]> BLOCKS = new HashMap<>();
    private static Integer transferValue;
    private boolean open;

    public static synchronized void present(byte[] uid, byte sak, byte[] atqa, byte[] ats, Function<byte[], byte[]> card) {
        PiccManager.uid = uid;
        PiccManager.sak = sak;
        PiccManager.atqa = atqa;
        PiccManager.ats = ats;
        PiccManager.card = card;
        BLOCKS.clear();
    }

    public static synchronized void remove() {
        uid = null;
        card = null;
    }

    public int open() {
        open = true;
        return 0;
    }

    public int close() {
        open = false;
        return 0;
    }

    /** Returns the ATQA length, 0 or less when no card is in the field. */
    public synchronized int request(byte[] mode, byte[] atq) {
        synchronized (PiccManager.class) {
            if (!open || uid == null) return -1;
            mode[0] = (byte) 'A';
            System.arraycopy(atqa, 0, atq, 0, Math.min(atqa.length, atq.length));
            return atqa.length;
        }
    }

    /** Returns the UID length. */
    public int antisel(byte[] sn, byte[] sakOut) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            System.arraycopy(uid, 0, sn, 0, uid.length);
            sakOut[0] = sak;
            return uid.length;
        }
    }

    /** Returns the ATS length. */
    public int activateEx(byte[] data) {
        synchronized (PiccManager.class) {
            if (uid == null || ats == null) return -1;
            System.arraycopy(ats, 0, data, 0, Math.min(ats.length, data.length));
            return ats.length;
        }
    }

    public int deactivate(byte mode) {
        return 0;
    }

    public int apduTransmit(byte[] apdu, int len, byte[] rsp, byte[] sw) {
        Function<byte[], byte[]> c;
        synchronized (PiccManager.class) {
            c = uid == null ? null : card;
        }
        if (c == null) return -1;
        byte[] cmd = new byte[len];
        System.arraycopy(apdu, 0, cmd, 0, len);
        byte[] r = c.apply(cmd);
        if (r == null || r.length < 2) return -1;
        System.arraycopy(r, 0, rsp, 0, r.length - 2);
        sw[0] = r[r.length - 2];
        sw[1] = r[r.length - 1];
        return r.length - 2;
    }

    /** Identity-card channel: the answer with its SW appended; returns its length. */
    public int idcard_apduTransmit(byte[] apdu, int len, byte[] rsp) {
        byte[] sw = new byte[2];
        byte[] data = new byte[rsp.length];
        int n = apduTransmit(apdu, len, data, sw);
        if (n < 0) return n;
        System.arraycopy(data, 0, rsp, 0, n);
        rsp[n] = sw[0];
        rsp[n + 1] = sw[1];
        return n + 2;
    }

    public int idcard_init() {
        return 0;
    }

    public int m1_keyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uidIn) {
        synchronized (PiccManager.class) {
            if (uid == null || uidLen != uid.length) return -1;
            for (int i = 0; i < uidLen; i++) if (uid[i] != uidIn[i]) return -1;
            return keyLen == 6 ? 0 : -1;
        }
    }

    public int m1_readBlock(int block, byte[] out) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            byte[] b = BLOCKS.getOrDefault(block, new byte[16]);
            System.arraycopy(b, 0, out, 0, 16);
            return 16;
        }
    }

    public int m1_writeBlock(int block, int len, byte[] data) {
        synchronized (PiccManager.class) {
            if (uid == null || len != 16) return -1;
            byte[] b = new byte[16];
            System.arraycopy(data, 0, b, 0, 16);
            BLOCKS.put(block, b);
            return 0;
        }
    }

    private static int value(int block) {
        byte[] b = BLOCKS.getOrDefault(block, new byte[16]);
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    private static void store(int block, int v) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (v >> (8 * i));
            b[i + 4] = (byte) ~b[i];
            b[i + 8] = b[i];
        }
        b[12] = (byte) block;
        b[13] = (byte) ~block;
        b[14] = (byte) block;
        b[15] = (byte) ~block;
        BLOCKS.put(block, b);
    }

    public int m1_init(int block, int value) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            store(block, value);
            return 0;
        }
    }

    /** Returns the value held in a value block. */
    public int m1_amount(int block) {
        synchronized (PiccManager.class) {
            return uid == null ? -1 : value(block);
        }
    }

    public int m1_increment(int block, int v) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            transferValue = value(block) + v;
            return 0;
        }
    }

    public int m1_decrement(int block, int v) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            transferValue = value(block) - v;
            return 0;
        }
    }

    public int m1_restore(int block) {
        synchronized (PiccManager.class) {
            if (uid == null) return -1;
            transferValue = value(block);
            return 0;
        }
    }

    public int m1_transfer(int block) {
        synchronized (PiccManager.class) {
            if (uid == null || transferValue == null) return -1;
            store(block, transferValue);
            transferValue = null;
            return 0;
        }
    }
}
