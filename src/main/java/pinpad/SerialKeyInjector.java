package pinpad;

import com.xinguodu.ddiinterface.Ddi;

/**
 * Loads a master key sent by a key-loading tool over the serial port into the key store. The
 * tool sends one frame: key index (1 byte), key length (1 byte: 8, 16 or 24; 16 for SM4), key.
 */
public class SerialKeyInjector {
    private final byte[] scratch = new byte[26];
    private final boolean sm4;
    private volatile boolean stopped;

    public SerialKeyInjector(boolean sm4) {
        this.sm4 = sm4;
    }

    /**
     * Waits up to timeoutSec seconds for the frame and injects the key. Returns 0 on success, -1 on
     * a bad frame or failed injection, -2 on timeout, -3 when stopped.
     */
    public int readKeyFromSerial(int port, int timeoutSec) {
        byte[] frame = new byte[26];
        int got = 0;
        long end = System.currentTimeMillis() + timeoutSec * 1000L;
        while (got < 2 || got < 2 + (frame[1] & 0xFF)) {
            if (stopped) {
                return -3;
            }
            if (System.currentTimeMillis() > end) {
                return -2;
            }
            int n = Ddi.ddi_com_read(port, scratch, frame.length - got);
            if (n > 0) {
                System.arraycopy(scratch, 0, frame, got, n);
                got += n;
                int len = frame[1] & 0xFF;
                if (got >= 2 && (sm4 ? len != 16 : len != 8 && len != 16 && len != 24)) {
                    return -1;
                }
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return -3;
                }
            }
        }
        byte[] key = new byte[frame[1] & 0xFF];
        System.arraycopy(frame, 2, key, 0, key.length);
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_inject(0, frame[0] & 0xFF, key);
        Ddi.ddi_innerkey_close();
        return ret == 0 ? 0 : -1;
    }

    public void stop() {
        stopped = true;
    }
}
