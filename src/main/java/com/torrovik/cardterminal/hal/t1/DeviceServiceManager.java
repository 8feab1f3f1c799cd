package com.torrovik.cardterminal.hal.t1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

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
     * Starts the bind (Context.bindService with the service's intent); false when the service is not installed.
     */
    public boolean bindDeviceService(Context context) {
        this.device = null;
        Intent intent = new Intent("topwise_cloudpos_device_service").setPackage("com.topwise.cloudpos");
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DeviceServiceManager.this.device = TopwiseDevice.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DeviceServiceManager.this.device = null;
            }
        }, Context.BIND_AUTO_CREATE);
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
