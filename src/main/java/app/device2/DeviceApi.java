package app.device2;

import app.codec.CardHandler;
import app.codec.MifareDevice;
import app.codec.Protocol;
import app.emv4.EmvApi;
import app.emv4.EmvService;
import app.face.FaceDevice;
import app.printer2.PrinterApi;
import app.printer2.PrinterDriver;
import app.reader.CardReader;
import app.reader.SlotType;
import app.rfcard2.RfCard;
import app.rfcard2.UlcDevice;
import app.transaction.TransactionProcessor;
import barcode2.CameraController;
import barcode2.Decoder2;
import card2.CardOps;
import contactless.ContactlessReader;
import crypto2.CryptoDevice2;
import device.control.DeviceController;
import device.model.PrinterHandler;
import keyboard.KeypadDevice;
import led2.LedController;
import mdb.MdbDriver;
import pinpad.PinpadDevice;
import smartcard.CardSlot;
import sound.Beeper;
import usb.serial.UsbSerialPort;

/**
 * The N5 device engine: hands out the drivers of the terminal (DeviceEngine creates them once each).
 */
public interface DeviceApi {
    DeviceController getSecurityModule();

    TransactionProcessor getSecondaryHandler(SlotType keyType);

    /** The card slot driver (APDU, power) of a slot. */
    CardSlot pollCard(SlotType keyType);

    UsbSerialPort getSysModule();

    MdbDriver getLedModule();

    PrinterApi getTerminalModule();

    UlcDevice getPrinterModule();

    EmvService getEmvHandler2(String channel);

    PrinterHandler getSlotHandler(int printerType);

    /** Sets the clock from "yyyyMMddHHmmss". */
    void setDateTime(String timeStr);

    CryptoDevice2 getMagneticModule();

    LedController getLed();

    KeypadDevice getNumberKeyboard();

    ContactlessReader getBluetoothModule();

    CardReader getCardReader();

    EmvApi getEmvHandler(String channel);

    Decoder2 getEmvModule();

    Beeper getBeeper();

    FaceDevice getScannerModule();

    PrinterDriver getPrinter();

    CardHandler getPowerModule();

    Protocol getKeyModule();

    EmvConfig getDeviceInfo();

    MifareDevice getBuzzerModule();

    CardOps getClockModule();

    RfCard getPrinterConfig();

    PinpadDevice getPinpad();

    CameraController getContactlessModule();

    led3.LedController getDisplayModule();

    int checkAppInstalledAsync(String appPkg, InstallResultCallback callback);

    int uninstallAppAsync(String appPkg, InstallResultCallback callback);
}
