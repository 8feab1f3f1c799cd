package com.torrovik.cardterminal.hal.t1;

import android.content.Context;

import com.topwise.cloudpos.aidl.TopwiseDevice;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.serialport.AidlSerialport;
import com.topwise.cloudpos.aidl.system.AidlSystem;

/**
 * Binds the Topwise device service and hands out its device handles.
 */
public final class DeviceServiceManager {

    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    private volatile TopwiseDevice device;

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the bind; false when the service is not installed.
     */
    public boolean bindDeviceService(Context context) {
        if (!TopwiseDevice.installed) {
            this.device = null;
            return false;
        }
        this.device = TopwiseDevice.get();
        return true;
    }

    public boolean isBind() {
        return this.device != null;
    }

    public AidlBuzzer getBuzzer() {
        return this.device.buzzer;
    }

    public AidlMagCard getMagCardReader() {
        return this.device.magCard;
    }

    public AidlICCard getICCardReader() {
        return this.device.icCard;
    }

    public AidlRFCard getRfCardReader() {
        return this.device.rfCard;
    }

    public AidlPrinter getPrintManager() {
        return this.device.printer;
    }

    public AidlPinpad getPinpadManager(int type) {
        return this.device.getPinpad(type);
    }

    public AidlLed getLed() {
        return this.device.led;
    }

    public AidlSystem getSystemManager() {
        return this.device.system;
    }

    public AidlSerialport getSerialPort(int port) {
        return this.device == null ? null : this.device.getSerialPort(port);
    }
}
