// Stand-in for the Topwise device service (com.topwise.cloudpos, the T1 "DeviceService" APK), the binder the
// terminal binds (Context.bindService with action "topwise_cloudpos_device_service"): holds the device handles the
// service hands out, the cards a run presents (swiped, inserted, tapped), and the device information. A host binds
// it in place of the service app (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package com.topwise.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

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

public class TopwiseDevice extends Binder implements IInterface {
    public static final String ACTION = "topwise_cloudpos_device_service";
    public static final String PACKAGE = "com.topwise.cloudpos";
    public static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

    /** The service behind a bound binder; null for none. */
    public static class Stub {
        public static TopwiseDevice asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof TopwiseDevice ? (TopwiseDevice) local : null;
        }
    }

    /** A chip card: how it answers an APDU (response data followed by SW1 SW2). */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    private static TopwiseDevice instance;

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
        AidlPinpad.reset();
    }

    public TopwiseDevice() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public synchronized AidlPinpad getPinpad(int type) {
        return pinpads.computeIfAbsent(type, t -> new AidlPinpad());
    }

    public synchronized AidlSerialport getSerialPort(int port) {
        return ports.computeIfAbsent(port, AidlSerialport::new);
    }
}
