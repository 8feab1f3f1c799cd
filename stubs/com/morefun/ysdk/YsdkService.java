// Stand-in for the MoreFun YSDK service app (package com.morefun.ysdk, bound with action "com.morefun.ysdk.service"):
// the binder it hands out, with the terminal's devices. It holds the cards a run presents (swipe, insert, tap), the
// pin pad's keys, what was printed and beeped, the clock and the device information. A host binds it in place of the
// service app (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindService).
package com.morefun.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.morefun.yapi.device.pinpad.m_2;
import com.morefun.yapi.device.printer.d_2;
import com.morefun.yapi.device.printer.f_2;
import com.morefun.yapi.device.reader.icc.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cpucard.CpuCardHandler;
import app.cpucard.CpuTypeAHandler;
import app.emulate.EmulateCardHandler;
import app.logrecorder.LogRecorder;
import app.yapi.DeviceService;
import beeper.Beeper;
import emv4.EmvHandler;
import emv4.EmvRupayService;
import led.LedDriver;
import scanner.ipc.InnerScanner;
import serialport2.SerialPort2;
import serialport2.SerialPortDriver;

public class YsdkService extends DeviceService.Stub {
    public static final String PACKAGE = "com.morefun.ysdk";
    public static final String ACTION = "com.morefun.ysdk.service";

    /** Chip slot and contactless slot numbers of the readers. */
    public static final int SLOT_ICC = 1;
    public static final int SLOT_RF = 7;

    /** The secure key store lives as long as the device: a new service keeps it (reset forgets its keys). */
    private static final m_2 PINPAD = new m_2();
    private static YsdkService instance;

    public final Bundle deviceInfo = new Bundle();
    public final com.morefun.yapi.device.reader.mag.b_2 magReader = new com.morefun.yapi.device.reader.mag.b_2();
    public final f_2 printerStatus = new f_2();
    public final d_2 printer = new d_2(printerStatus);
    public final List<Integer> beeps = new ArrayList<>();
    public final List<String> logins = new ArrayList<>();
    public final List<byte[]> pinBlocksToKernel = new ArrayList<>();
    public volatile String systemDatetime;
    private final Map<Integer, b_2> iccReaders = new HashMap<>();
    private final Map<String, SerialPort2> serialPorts = new HashMap<>();

    private final Beeper beeper = new Beeper.Stub() {
        @Override
        public void beep(int durationMs) {
            synchronized (beeps) {
                beeps.add(durationMs);
            }
        }
    };

    /** The EMV handler; it keeps the online PIN blocks handed to the kernel. */
    private final EmvHandler emvHandler = new EmvHandler.DefaultEmvHandler() {
        @Override
        public void setTerminalInfo(byte[] data) {
            synchronized (pinBlocksToKernel) {
                pinBlocksToKernel.add(data == null ? null : data.clone());
            }
        }
    };

    public YsdkService() {
        deviceInfo.putString("sn", "MF919-00000001");
        deviceInfo.putString("vendor", "morefun");
        deviceInfo.putString("COMMOM_MODEL_EX", "MF919");
        deviceInfo.putString("os_ver", "11");
        deviceInfo.putString("service_ver", "1.0");
        deviceInfo.putString("hardware", "normal");
        deviceInfo.putString("HardwareVer", "V1.0");
    }

    /** The service the device runs. */
    public static synchronized YsdkService get() {
        if (instance == null) {
            instance = new YsdkService();
        }
        return instance;
    }

    /** A fresh service; the pin pad forgets its keys. */
    public static synchronized void reset() {
        instance = null;
        PINPAD.clear();
    }

    public m_2 pinpad() {
        return PINPAD;
    }

    public b_2 iccReader() {
        return reader(SLOT_ICC);
    }

    public b_2 rfReader() {
        return reader(SLOT_RF);
    }

    private synchronized b_2 reader(int slot) {
        return iccReaders.computeIfAbsent(slot, b_2::new);
    }

    public void swipeCard(String track1, String track2, String track3) throws RemoteException {
        magReader.swipe(track1, track2, track3);
    }

    public void insertCard(byte[] atr, b_2.Card card) throws RemoteException {
        iccReader().present(atr, card);
    }

    public void tapCard(byte[] atr, b_2.Card card) throws RemoteException {
        rfReader().present(atr, card);
    }

    public synchronized SerialPort2 serialPort(String address) {
        return serialPorts.computeIfAbsent(address, SerialPort2::new);
    }

    @Override
    public Beeper getDisplay() {
        return beeper;
    }

    @Override
    public CpuCardHandler getRfReaderService(b_2 reader) throws RemoteException {
        if (reader == null) {
            throw new RemoteException("no reader");
        }
        return new CpuCardHandler(reader);
    }

    @Override
    public CpuTypeAHandler getCertService() {
        return new CpuTypeAHandler();
    }

    @Override
    public EmulateCardHandler getTamperService() {
        return new EmulateCardHandler.EmptyEmulateCardHandler();
    }

    @Override
    public EmvHandler getKeyService() {
        return emvHandler;
    }

    @Override
    public EmvRupayService getTerminal() {
        return new EmvRupayService.Default();
    }

    @Override
    public b_2 getIccReaderBinder(int slot) throws RemoteException {
        if (slot != SLOT_ICC && slot != SLOT_RF) {
            throw new RemoteException("no reader in slot " + slot);
        }
        return reader(slot);
    }

    @Override
    public InnerScanner getPinpad() {
        return new InnerScanner.EmptyInnerScanner();
    }

    @Override
    public LedDriver getMifareService() {
        return new LedDriver.LedDriverDefault();
    }

    @Override
    public LogRecorder getSecurity() {
        return new LogRecorder.DefaultLogRecorder();
    }

    @Override
    public com.morefun.yapi.device.reader.mag.b_2 getMagReader() {
        return magReader;
    }

    @Override
    public d_2 getPrinterStatus() {
        return printer;
    }

    @Override
    public m_2 getPinPadService() {
        return PINPAD;
    }

    @Override
    public f_2 getPrinter() {
        return printerStatus;
    }

    @Override
    public SerialPortDriver getSlotService(int slot) {
        return new SerialPortDriver();
    }

    @Override
    public SerialPort2 getMagnetic(String deviceAddress) {
        return serialPort(deviceAddress);
    }

    @Override
    public Bundle getDeviceInfo() {
        return new Bundle(deviceInfo);
    }

    @Override
    public int setAppId(String dateTime) throws RemoteException {
        if (dateTime == null || !dateTime.matches("\\d{14}")) {
            throw new RemoteException("bad date " + dateTime);
        }
        systemDatetime = dateTime;
        return 0;
    }

    @Override
    public int df(Bundle options, String operator) {
        synchronized (logins) {
            logins.add(operator);
        }
        return 0;
    }
}
