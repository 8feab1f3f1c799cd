// Stand-in for android.device.KeyMaster of the i9100 ROM framework, the protected block store that the licence
// check (com.dallafen.client.LicenseHelper) reads. This stand-in holds no licence: every block reads as empty
// and the store takes no writes.
package android.device;

import java.util.Arrays;

public class KeyMaster {
    public static int init() {
        return 0;
    }

    public static int release() {
        return 0;
    }

    public static int readKey(int offset, byte[] out) {
        Arrays.fill(out, (byte) 0);
        return -1;
    }

    public static int writeKey(int offset, byte[] data, int len) {
        return -1;
    }
}
