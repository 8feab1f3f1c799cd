// Stand-in for the USB receipt printer that app.device.PrinterDevice drives (the device is not here).
// It is the link itself (a comm.frame.Transport): it runs the ESC/POS commands it is sent, keeps the
// text it printed (and counts barcodes, QR codes and raster images), and answers a status request
// (DLE EOT 4) and every print job with its paper status byte: 0x12 paper present, 0x72 paper out.
package usbprinter;

import usbreader.UsbLinkStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class UsbPrinterStandIn extends UsbLinkStandIn {
    public boolean paperOut;
    public final StringBuilder printed = new StringBuilder();
    public int barcodes;
    public int qrCodes;
    public int images;
    public int alignment;

    @Override
    public synchronized int send(byte[] d, int len) {
        if (!open) return -1;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        boolean job = false;
        int i = 0;
        while (i < len) {
            int b = d[i] & 0xFF;
            if (b == 0x10 && i + 2 < len && d[i + 1] == 0x04) { // DLE EOT n: real-time status
                status();
                i += 3;
                continue;
            }
            job = true;
            if (b == 0x1B && i + 1 < len) { // ESC
                int c = d[i + 1];
                if (c == 0x40) {
                    i += 2;
                } else if (c == 0x61 && i + 2 < len) {
                    alignment = d[i + 2];
                    i += 3;
                } else {
                    i += 3; // ESC ! n and the other one-parameter commands
                }
            } else if (b == 0x1D && i + 1 < len) { // GS
                int c = d[i + 1];
                if (c == 0x6B && i + 3 < len) { // GS k m n data
                    barcodes++;
                    i += 4 + (d[i + 3] & 0xFF);
                } else if (c == 0x28 && i + 4 < len) { // GS ( k pL pH ...
                    int n = (d[i + 3] & 0xFF) | (d[i + 4] & 0xFF) << 8;
                    if (i + 6 < len && d[i + 6] == 0x51) qrCodes++;
                    i += 5 + n;
                } else if (c == 0x76 && i + 7 < len) { // GS v 0 m xL xH yL yH data
                    int w = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
                    int h = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
                    images++;
                    i += 8 + w * h;
                } else {
                    i += 3; // GS h n, GS w n, GS H n, GS B n
                }
            } else {
                text.write(b);
                i++;
            }
        }
        printed.append(new String(text.toByteArray(), Charset.forName("GBK")));
        if (job) status();
        return len;
    }

    void status() {
        toHost.add((byte) (paperOut ? 0x72 : 0x12));
    }
}
