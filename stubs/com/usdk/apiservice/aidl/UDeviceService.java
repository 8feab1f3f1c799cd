// Stand-in for the USDK device service (com.usdk.apiservice, the DX8000 master control service) that the
// terminal binds to (Context.bindService with action "com.usdk.apiservice"): the binder it hands out, with the
// device handles; it holds the cards a run presents (swiped, inserted, tapped), the clock and the device
// information. A host binds it in place of the service app (under Robolectric:
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package com.usdk.apiservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.usdk.apiservice.aidl.serialport.USerialPort;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

import java.util.HashMap;
import java.util.Map;

public class UDeviceService extends Binder implements IInterface {
    public static final String ACTION = "com.usdk.apiservice";
    public static final String PACKAGE = "com.usdk.apiservice";
    public static final String DESCRIPTOR = "com.usdk.apiservice.aidl.UDeviceService";

    /** The service behind a bound binder; null for none. */
    public static class Stub {
        public static UDeviceService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof UDeviceService ? (UDeviceService) local : null;
        }
    }

    /** A chip card: its ATR and how it answers an APDU (response data followed by SW1 SW2). */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    private static UDeviceService instance;

    public final UDeviceManager deviceManager = new UDeviceManager();
    public final UBeeper beeper = new UBeeper();
    public final UMagReader magReader = new UMagReader();
    public final UICCpuReader icReader = new UICCpuReader();
    public final URFReader rfReader = new URFReader();
    public final UVectorPrinter printer = new UVectorPrinter();
    private final Map<String, ULed> leds = new HashMap<>();
    private final Map<String, USerialPort> ports = new HashMap<>();
    private boolean registered;

    /** The service (the binder a host registers, and the run that presents cards). */
    public static synchronized UDeviceService get() {
        if (instance == null) {
            instance = new UDeviceService();
        }
        return instance;
    }

    /** Forgets the service and everything it held. */
    public static synchronized void reset() {
        instance = null;
        UPinpad.reset();
    }

    public UDeviceService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void register(boolean useEpayModule) {
        registered = true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public synchronized ULed getLed(String deviceName) {
        return leds.computeIfAbsent(deviceName, n -> new ULed());
    }

    public synchronized USerialPort getSerialPort(String deviceName) {
        return ports.computeIfAbsent(deviceName, USerialPort::new);
    }

    public UPinpad getPinpad(KAPId kapId, int keySystem, String deviceName) {
        return new UPinpad(kapId, keySystem, deviceName);
    }

    public void swipeCard(String track1, String track2, String track3) {
        magReader.swipe(track1, track2, track3);
    }

    public void insertCard(byte[] atr, Card card) {
        icReader.insert(atr, card);
    }

    public void removeCard() {
        icReader.insert(null, null);
    }

    public void tapCard(byte[] uid, Card card) {
        rfReader.tap(uid, card);
    }
}
