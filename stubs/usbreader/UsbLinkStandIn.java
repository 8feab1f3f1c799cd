// Stand-in base of the USB devices on a comm.frame.Transport link (the card reader and the receipt printer, which are
// not here): the link opens when the host asks how much it can read, and hands the host what the device queued.
package usbreader;

import comm.frame.Transport;

import java.util.ArrayDeque;

public abstract class UsbLinkStandIn implements Transport {
    public boolean open;
    public final ArrayDeque<Byte> toHost = new ArrayDeque<>();

    @Override
    public synchronized int read(byte[] buf, int len) {
        if (!open) return -1;
        int n = 0;
        while (n < len && !toHost.isEmpty()) buf[n++] = toHost.poll();
        return n;
    }

    /** The link opens when the host asks how much it can read (as UsbSerialHelper's does); 0 = open. */
    @Override
    public int available() {
        open = true;
        return 0;
    }

    @Override
    public synchronized void reset() {
        toHost.clear();
    }

    @Override
    public void close() {
        open = false;
    }
}
