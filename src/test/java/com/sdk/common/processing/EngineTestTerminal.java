package com.sdk.common.processing;

import android.content.Context;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;

import java.io.File;

/**
 * A terminal for the engine tests: it has a serial number and a model and no devices, which the
 * flow and message rules under test do not reach.
 */
public class EngineTestTerminal extends AbstractTerminal {

    public EngineTestTerminal() {
        ourInstance = this;
        initialized = true;
    }

    @Override public BaseBuzzer getBuzzerInternal() { return null; }
    @Override public BaseCardReader getCardReaderInternal() { return null; }
    @Override public BaseCryptoDevice getCryptoDeviceInternal() { return null; }
    @Override public BaseCustomerScreen getCustomerScreenInternal() { return null; }
    @Override public String getFirmware() { return "1"; }
    @Override public String getInfo() { return "engine test terminal"; }
    @Override public BaseLED getLEDInternal() { return null; }
    @Override public String getModelInternal() { return "TEST"; }
    @Override public String[] getPermissions() { return new String[0]; }
    @Override public BasePinPad getPinPadInternal() { return null; }
    @Override public BaseCheckPrinter getPrinterInternal() { return null; }
    @Override public String getSNInternal() { return "00000001"; }
    @Override public BaseSerial getSerialInternal() { return null; }
    @Override public String getVendor() { return "test"; }
    @Override public void init(Context context, Lifecycle preferences, ContextInitializer encr, InitCallback callback) { }
    @Override public void setDateTimeInternal(Context context, String date, String time) { }
    @Override public void updateSoftwareInternal(Context context, File updatePackage) { }
}
