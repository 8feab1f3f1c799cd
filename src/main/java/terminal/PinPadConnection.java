package terminal;

import android.content.Context;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BasePinPad;

import java.util.HashMap;
import java.util.Map;

import app.codec2.Serial232Reader;
import app.terminal.UsbTerminal;

/**
 * USB serial link to the external P30 pin pad: opens the port through UsbTerminal and hands it to
 * Serial232Reader, which frames the pin pad commands; channel sends raw bytes on the same port.
 */
public class PinPadConnection {
    /** (vendorId, productId) of the pin pads the prober accepts. */
    public static final Map<Pair<Integer, Integer>, UsbTerminal.DriverType> usbIds = new HashMap<>();

    public static UsbTerminal usb;

    public static Channel channel;

    public static class Channel implements Serial232Reader.SerialIo {
        public int send(byte[] data, int length) {
            return usb.write(data, length);
        }

        public int read(byte[] rsp, int length) {
            return usb.read(rsp, length);
        }

        public int write(byte[] cmd, int length) {
            return usb.write(cmd, length);
        }

        public int control(int cmd, int m0, int m1, int m2) {
            return 0;
        }
    }

    public static synchronized void open(int portNumber, Context context, BasePinPad.OpenPortCallback callback)
        throws Exception {
        if (usb == null) {
            usb = new UsbTerminal(context, usbIds);
            channel = new Channel();
        }
        usb.open(portNumber, callback);
        Serial232Reader.setCallback(channel);
    }
}
