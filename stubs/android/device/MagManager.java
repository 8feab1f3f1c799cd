// Stand-in for android.device.MagManager, the magnetic stripe reader of the i9100 / i9000s ROM framework.
// The run swipes a card with MagManager.swipe(track1, track2, track3); checkCard() answers 0 while a swiped card
// waits and getAllStripInfo hands it out once, in the ROM layout: [0] status, [1] len1, track 1, [len1+2] status,
// [len1+3] len2, track 2, [..] status, len3, track 3. It returns the byte count.
package android.device;

public class MagManager {
    private static byte[][] pending;
    private boolean open;

    public static synchronized void swipe(String track1, String track2, String track3) {
        pending = new byte[][]{bytes(track1), bytes(track2), bytes(track3)};
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes();
    }

    public int open() {
        open = true;
        return 0;
    }

    public int close() {
        open = false;
        return 0;
    }

    public int checkCard() {
        synchronized (MagManager.class) {
            return open && pending != null ? 0 : -1;
        }
    }

    public int getAllStripInfo(byte[] info) {
        byte[][] t;
        synchronized (MagManager.class) {
            t = pending;
            pending = null;
        }
        if (t == null) return -1;
        int o = 0;
        for (byte[] track : t) {
            if (o + 2 + track.length > info.length) return -1;
            info[o++] = 0;
            info[o++] = (byte) track.length;
            System.arraycopy(track, 0, info, o, track.length);
            o += track.length;
        }
        return o;
    }
}
