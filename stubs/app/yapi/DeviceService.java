// Stand-in for the MoreFun YSDK device service interface (app.yapi.DeviceService, the binder the YSDK service app
// "com.morefun.ysdk" hands out for action "com.morefun.ysdk.service"): the device handles, device information, the
// clock and the login. Only in-process services are known here (com.morefun.ysdk.YsdkService).
package app.yapi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.cpucard.CpuCardHandler;
import app.cpucard.CpuTypeAHandler;
import app.emulate.EmulateCardHandler;
import app.logrecorder.LogRecorder;
import beeper.Beeper;
import emv4.EmvHandler;
import emv4.EmvRupayService;
import led.LedDriver;
import scanner.ipc.InnerScanner;
import serialport2.SerialPort2;
import serialport2.SerialPortDriver;

public interface DeviceService extends IInterface {
    Beeper getDisplay() throws RemoteException;

    CpuCardHandler getRfReaderService(com.morefun.yapi.device.reader.icc.b_2 reader) throws RemoteException;

    CpuTypeAHandler getCertService() throws RemoteException;

    EmulateCardHandler getTamperService() throws RemoteException;

    EmvHandler getKeyService() throws RemoteException;

    EmvRupayService getTerminal() throws RemoteException;

    com.morefun.yapi.device.reader.icc.b_2 getIccReaderBinder(int slot) throws RemoteException;

    InnerScanner getPinpad() throws RemoteException;

    LedDriver getMifareService() throws RemoteException;

    LogRecorder getSecurity() throws RemoteException;

    com.morefun.yapi.device.reader.mag.b_2 getMagReader() throws RemoteException;

    com.morefun.yapi.device.printer.d_2 getPrinterStatus() throws RemoteException;

    com.morefun.yapi.device.pinpad.m_2 getPinPadService() throws RemoteException;

    com.morefun.yapi.device.printer.f_2 getPrinter() throws RemoteException;

    SerialPortDriver getSlotService(int slot) throws RemoteException;

    SerialPort2 getMagnetic(String deviceAddress) throws RemoteException;

    /** Keys: sn, vendor, COMMOM_MODEL_EX, os_ver, service_ver, hardware, HardwareVer. */
    Bundle getDeviceInfo() throws RemoteException;

    /** Sets the system clock from yyyyMMddHHmmss. */
    int setAppId(String dateTime) throws RemoteException;

    /** Logs the application in to the service with its operator code. */
    int df(Bundle options, String operator) throws RemoteException;

    abstract class Stub extends android.os.Binder implements DeviceService {
        public static final String DESCRIPTOR = "com.morefun.yapi.engine.DeviceServiceEngine";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder; null for none or for a service of another process. */
        public static DeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof DeviceService ? (DeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
