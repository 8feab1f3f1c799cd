// Stand-in for android.device.IccManager, the contact chip (and PSAM) reader of the i9100 / i9000s ROM framework.
// The run inserts a card with IccManager.insert(slot, atr, apdu -> response-with-SW); slot 0 is the user card, the
// others PSAM slots. detect() answers 0 while a card sits in the opened slot, activate gives its ATR, apduTransmit
// passes the command to the card and hands back its answer (data + SW, as the ROM reader does).
package android.device;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class IccManager {
    private static final Map<Integer, byte[]> ATR = new HashMap<>();
    private static final Map<Integer, Function<byte[], byte[]>> CARD = new HashMap<>();
    private int slot = -1;
    private boolean active;

    public static synchronized void insert(int slot, byte[] atr, Function<byte[], byte[]> card) {
        ATR.put(slot, atr);
        CARD.put(slot, card);
    }

    public static synchronized void remove(int slot) {
        ATR.remove(slot);
        CARD.remove(slot);
    }

    public int open(byte slot, byte vcc, byte mode) {
        this.slot = slot;
        return 0;
    }

    public int close() {
        active = false;
        slot = -1;
        return 0;
    }

    public int detect() {
        synchronized (IccManager.class) {
            return slot >= 0 && ATR.containsKey(slot) ? 0 : -1;
        }
    }

    public int activate(byte[] atr) {
        byte[] a;
        synchronized (IccManager.class) {
            a = slot >= 0 ? ATR.get(slot) : null;
        }
        if (a == null) return -1;
        System.arraycopy(a, 0, atr, 0, Math.min(a.length, atr.length));
        active = true;
        return a.length;
    }

    public int deactivate() {
        active = false;
        return 0;
    }

    /** rsp gets the response data followed by SW1 SW2 and the count returned includes them; sw gets SW1 SW2 too. */
    public int apduTransmit(byte[] apdu, int len, byte[] rsp, byte[] sw) {
        Function<byte[], byte[]> c;
        synchronized (IccManager.class) {
            c = active ? CARD.get(slot) : null;
        }
        if (c == null) return -1;
        byte[] cmd = new byte[len];
        System.arraycopy(apdu, 0, cmd, 0, len);
        byte[] r = c.apply(cmd);
        if (r == null || r.length < 2) return -1;
        System.arraycopy(r, 0, rsp, 0, r.length);
        sw[0] = r[r.length - 2];
        sw[1] = r[r.length - 1];
        return r.length;
    }
}
