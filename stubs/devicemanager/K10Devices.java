// Stand-in for the devices of the K10 (Centerm) device manager service: beeper, LED, magnetic, chip and contactless
// card readers, printer, system settings and serial port. Each is the service side (Stub) of the binder interface
// the program's clients use; they keep what they were asked to do and hand out the cards the run presents.
package devicemanager;

import android.os.Bundle;
import android.os.RemoteException;

import com.pos.sdk.magcard.MagCardApi;
import com.pos.sdk.magcard.MagCardListener2;
import com.pos.sdk.magcard.SwipeCardData;
import com.pos.sdk.printer.IPrinter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.device3.DeviceId;
import app.rfcard.RfCard;
import beep.BeepService;
import device.led.ILed;
import device.led.LedData;
import iccard.IIcCard;
import printing.PrintImage;
import printing.PrintLine;
import printing.PrintListener;
import serialport.ISerialPort;
import sys.FinishListener;
import sys.SystemSettingService;
import sys.TouchListener;

public final class K10Devices {
    /** A chip card: how it answers an APDU (response data followed by SW1 SW2). */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    public final Beeper beeper = new Beeper();
    public final Led led = new Led();
    public final MagCard magCard = new MagCard();
    public final IcCard icCard = new IcCard();
    public final RfCardDevice rfCard = new RfCardDevice();
    public final Printer printer = new Printer();
    public final Settings settings = new Settings();
    public final SerialPort serialPort = new SerialPort();
    public final K10PinPad pinPad = new K10PinPad();

    private static K10Devices instance;

    /** The devices of the service, registered with it. */
    public static synchronized K10Devices get() {
        if (instance == null) {
            instance = new K10Devices();
            K10DeviceService s = K10DeviceService.get();
            s.put(DeviceId.BEEP, instance.beeper);
            s.put(DeviceId.LED, instance.led);
            s.put(DeviceId.MAG_CARD, instance.magCard);
            s.put(DeviceId.IC_CARD, instance.icCard);
            s.put(DeviceId.RF_CARD, instance.rfCard);
            s.put(DeviceId.PRINTER, instance.printer);
            s.put(DeviceId.SYSTEM, instance.settings);
            s.put(DeviceId.SERIAL_PORT, instance.serialPort);
            s.put(DeviceId.PINPAD, instance.pinPad);
        }
        return instance;
    }

    /** Back to a fresh device. */
    public static synchronized void reset() {
        K10Devices d = get();
        d.beeper.beeps.clear();
        d.led.events.clear();
        d.magCard.swiped = null;
        d.icCard.insert(null, null);
        d.rfCard.tap(null, null);
        d.printer.printed.clear();
        d.printer.status = 0;
        d.settings.clockMillis = 0;
        d.pinPad.clear();
        DeviceManagerProvider.installed = true;
    }

    public static class Beeper extends BeepService.BeepStub {
        public final List<Integer> beeps = new ArrayList<>();

        @Override
        public synchronized void beep(int type) throws RemoteException {
            beeps.add(type);
        }
    }

    public static class Led extends ILed.LedStub {
        /** "on:N" / "blink:N" for LED N. */
        public final List<String> events = new ArrayList<>();

        @Override
        public synchronized void setLedData(LedData ledData) throws RemoteException {
            events.add("on:" + ledData.getLed());
        }

        @Override
        public synchronized void setLedBlink(LedData ledData) throws RemoteException {
            events.add("blink:" + ledData.getLed());
        }
    }

    public static class MagCard extends MagCardApi.MagCardStub {
        SwipeCardData swiped;
        private MagCardListener2 listener;

        public synchronized void swipe(String track1, String track2, String track3) {
            swiped = new SwipeCardData(track1 == null ? "" : track1, track2 == null ? "" : track2, track3 == null ? "" : track3);
            deliver();
        }

        private void deliver() {
            if (listener != null && swiped != null) {
                MagCardListener2 l = listener;
                SwipeCardData d = swiped;
                listener = null;
                swiped = null;
                try {
                    l.onSwipeCardSuccess(d);
                } catch (RemoteException ignored) {
                }
            }
        }

        @Override
        public synchronized void startSwipeCard(int timeoutInSecond, boolean ctrl, MagCardListener2 listener) throws RemoteException {
            this.listener = listener;
            deliver();
        }

        @Override
        public synchronized void cancelSwipeCard() throws RemoteException {
            MagCardListener2 l = listener;
            listener = null;
            if (l != null) {
                l.onCancelSwipeCard();
            }
        }
    }

    public static class IcCard extends IIcCard.Stub {
        private byte[] atr;
        private Card card;
        private boolean powered;

        public synchronized void insert(byte[] atr, Card card) {
            this.atr = atr;
            this.card = card;
            this.powered = false;
        }

        @Override
        public synchronized byte[] reset() throws RemoteException {
            if (card == null) {
                return null;
            }
            powered = true;
            return atr;
        }

        @Override
        public synchronized boolean isReady() throws RemoteException {
            return card != null;
        }

        @Override
        public synchronized void powerOff() throws RemoteException {
            powered = false;
        }

        @Override
        public synchronized byte[] transceive(byte[] command) throws RemoteException {
            return card == null || !powered ? null : card.transmit(command);
        }
    }

    public static class RfCardDevice extends RfCard.RfCardStub {
        private byte[] uid;
        private Card card;
        private boolean active;

        public synchronized void tap(byte[] uid, Card card) {
            this.uid = uid;
            this.card = card;
            this.active = false;
        }

        @Override
        public synchronized void halt() throws RemoteException {
            active = false;
        }

        /** 0 no card, 1 card present, 2 card active. */
        @Override
        public synchronized int getStatus() throws RemoteException {
            return card == null ? 0 : active ? 2 : 1;
        }

        @Override
        public synchronized byte[] reset() throws RemoteException {
            if (card == null) {
                return null;
            }
            active = true;
            return uid;
        }

        @Override
        public synchronized byte[] transceive(byte[] command) throws RemoteException {
            return card == null || !active ? null : card.transmit(command);
        }

        @Override
        public synchronized boolean isCardPresent() throws RemoteException {
            return card != null;
        }

        @Override
        public byte[] readBlock(byte block) throws RemoteException {
            return null;
        }

        @Override
        public boolean authenticate(int keyType, byte[] password) throws RemoteException {
            return false;
        }
    }

    public static class Printer extends IPrinter.PrinterStub {
        /** 0 ready, 32 out of paper. */
        public int status;
        /** Text of each finished job, a line a text line, "[image N bytes]" for images. */
        public final List<String> printed = new ArrayList<>();
        private final StringBuilder job = new StringBuilder();
        public Bundle config;

        @Override
        public synchronized int getStatus() throws RemoteException {
            return status;
        }

        @Override
        public synchronized void reset() throws RemoteException {
            job.setLength(0);
        }

        @Override
        public synchronized void setConfig(Bundle config) throws RemoteException {
            this.config = config;
        }

        @Override
        public synchronized void addLine(PrintLine line) throws RemoteException {
            job.append(line.getText()).append('\n');
        }

        @Override
        public synchronized void addImage(PrintImage image) throws RemoteException {
            job.append("[image ").append(image.data.length).append(" bytes]\n");
        }

        @Override
        public void startPrint(Bundle params, final PrintListener listener) throws RemoteException {
            final String text;
            final int state;
            synchronized (this) {
                text = job.toString();
                job.setLength(0);
                state = status;
            }
            new Thread(() -> {
                try {
                    if (state != 0) {
                        listener.onPrintError(state, "printer status " + state);
                        return;
                    }
                    synchronized (Printer.this) {
                        printed.add(text);
                    }
                    listener.onPrintFinish();
                } catch (RemoteException ignored) {
                }
            }).start();
        }
    }

    public static class Settings extends SystemSettingService.SystemSettingServiceStub {
        /** Answers of getSetting by SysClient.InfoType ordinal: SN, IMEI, IMSI, EMV, 1902, ROM versions. */
        public final String[] info = {"K10-0001", "", "", "1.0", "1902-1.0", "ROM-1.0"};
        /** The clock the terminal set (epoch milliseconds). */
        public long clockMillis;

        @Override
        public boolean flush() throws RemoteException {
            return true;
        }

        @Override
        public boolean checkSetting(String key) throws RemoteException {
            return false;
        }

        @Override
        public void registerListener(String key, FinishListener listener) throws RemoteException {
        }

        @Override
        public synchronized boolean setScreenTimeout(long timeout) throws RemoteException {
            clockMillis = timeout;
            return true;
        }

        @Override
        public boolean removeSetting(String key) throws RemoteException {
            return false;
        }

        @Override
        public void unregisterListener(String key, FinishListener listener) throws RemoteException {
        }

        @Override
        public void restoreDefaults() throws RemoteException {
        }

        @Override
        public boolean setResultListener(TouchListener resultListener) throws RemoteException {
            return false;
        }

        @Override
        public void reset() throws RemoteException {
        }

        @Override
        public void shutdown() throws RemoteException {
        }

        @Override
        public void sync() throws RemoteException {
        }

        @Override
        public String getSetting(int i) throws RemoteException {
            return i >= 0 && i < info.length ? info[i] : null;
        }
    }

    public static class SerialPort extends ISerialPort.Stub {
        public final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        public int baudRate;
        private boolean open;

        public synchronized void feed(byte[] data) {
            incoming.write(data, 0, data.length);
        }

        @Override
        public synchronized boolean close() throws RemoteException {
            boolean was = open;
            open = false;
            return was;
        }

        @Override
        public synchronized void flush() throws RemoteException {
            incoming.reset();
        }

        @Override
        public synchronized int read(byte[] buffer, int timeout) throws RemoteException {
            if (!open) {
                return -1;
            }
            byte[] all = incoming.toByteArray();
            int n = Math.min(buffer.length, all.length);
            System.arraycopy(all, 0, buffer, 0, n);
            incoming.reset();
            incoming.write(all, n, all.length - n);
            return n;
        }

        @Override
        public synchronized boolean write(byte[] data) throws RemoteException {
            if (!open) {
                return false;
            }
            written.write(data, 0, data.length);
            return true;
        }

        @Override
        public synchronized boolean configure(int baudRate, Bundle params) throws RemoteException {
            if (baudRate <= 0) {
                return false;
            }
            this.baudRate = baudRate;
            open = true;
            return true;
        }
    }
}
