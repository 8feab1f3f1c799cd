package com.torrovik.cardterminal.hal.dx8000;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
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

/**
 * Binds the USDK device service and hands out its device handles.
 */
public final class DeviceHelper {

    /**
     * Result of the bind.
     */
    public interface BindCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Told when the service is connected.
     */
    public interface ServiceListener {
        void onServiceConnected(boolean servicePlugged);
    }

    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private Context context;
    private UDeviceService deviceService;
    private ServiceListener serviceListener;

    public static DeviceHelper me() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Binds the service (Context.bindService with its intent); the listener set with setServiceListener is told
     * once it is connected.
     */
    public void bindService(BindCallback callback) {
        this.deviceService = null;
        Intent intent = new Intent("com.usdk.apiservice").setPackage("com.usdk.apiservice");
        boolean bound = this.context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DeviceHelper.this.deviceService = UDeviceService.Stub.asInterface(service);
                DeviceHelper.this.notifyListener();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DeviceHelper.this.deviceService = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            callback.onError();
            return;
        }
        callback.onSuccess();
    }

    public void setServiceListener(ServiceListener listener) {
        this.serviceListener = listener;
        this.notifyListener();
    }

    private void notifyListener() {
        if (this.deviceService != null && this.serviceListener != null) {
            ServiceListener listener = this.serviceListener;
            this.serviceListener = null;
            listener.onServiceConnected(true);
        }
    }

    private UDeviceService service() throws RemoteException {
        if (this.deviceService == null) {
            throw new RemoteException("device service not bound");
        }
        return this.deviceService;
    }

    public void register(boolean useEpayModule) throws RemoteException {
        this.service().register(useEpayModule);
    }

    public UDeviceManager getDeviceManager() throws RemoteException {
        return this.service().deviceManager;
    }

    public UBeeper getBeeper() throws RemoteException {
        return this.service().beeper;
    }

    public ULed getLed(String deviceName) throws RemoteException {
        return this.service().getLed(deviceName);
    }

    public UVectorPrinter getVectorPrinter() throws RemoteException {
        return this.service().printer;
    }

    public UPinpad getPinpad(KAPId kapId, int keySystem, String deviceName) throws RemoteException {
        return this.service().getPinpad(kapId, keySystem, deviceName);
    }

    public UMagReader getMagReader() throws RemoteException {
        return this.service().magReader;
    }

    public URFReader getRFReader(String deviceName) throws RemoteException {
        return this.service().rfReader;
    }

    public UICCpuReader getICCpuReader() throws RemoteException {
        return this.service().icReader;
    }

    /**
     * Serial port by name, or null while the service is not bound.
     */
    public USerialPort getSerialPort(String deviceName) {
        return this.deviceService == null ? null : this.deviceService.getSerialPort(deviceName);
    }
}
