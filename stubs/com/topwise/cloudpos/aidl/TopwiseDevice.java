// Stand-in for the Topwise device service (com.topwise.cloudpos, the T1 "DeviceService" APK): holds the device
// handles the service hands out, the cards a run presents (swiped, inserted, tapped), and the device information.
package com.topwise.cloudpos.aidl;

import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.serialport.AidlSerialport;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.util.HashMap;
import java.util.Map;

public class TopwiseDevice {
    /** A chip card: how it answers an APDU (response data followed by SW1 SW2). */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    private static TopwiseDevice instance;
    /** False: the service is not installed and a bind fails. */
    public static boolean installed = true;

    public final AidlBuzzer buzzer = new AidlBuzzer();
    public final AidlMagCard magCard = new AidlMagCard();
    public final AidlICCard icCard = new AidlICCard();
    public final AidlRFCard rfCard = new AidlRFCard();
    public final AidlPrinter printer = new AidlPrinter();
    public final AidlLed led = new AidlLed();
    public final AidlSystem system = new AidlSystem();
    private final Map<Integer, AidlPinpad> pinpads = new HashMap<>();
    private final Map<Integer, AidlSerialport> ports = new HashMap<>();

    public static synchronized TopwiseDevice get() {
        if (instance == null) {
            instance = new TopwiseDevice();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
        installed = true;
        AidlPinpad.reset();
    }

    public synchronized AidlPinpad getPinpad(int type) {
        return pinpads.computeIfAbsent(type, t -> new AidlPinpad());
    }

    public synchronized AidlSerialport getSerialPort(int port) {
        return ports.computeIfAbsent(port, AidlSerialport::new);
    }
}
