/*
 * Builds the SoftPOS terminal used on a phone as a lazily created shared instance whose parts are
 * created in init. init opens a NativeChannel first, then loads plain and encrypted preferences
 * and stores INIT_FLAG as "false". It then creates the crypto device, card reader and the other
 * components, marks the terminal initialized and reports success. If a native library cannot be
 * linked, the callback gets the error and every component getter keeps returning null. The serial
 * number is read from an encrypted file in the app's private storage.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.CustomerScreenEmpty;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.tap2phone.cryptodevice.AbstractAndroidCryptoDevice;
import com.torrovik.cardterminal.hal.tap2phone.cryptodevice.CryptoDevice3DES;
import com.torrovik.common.NativeChannel;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cashbox2.ConfigKeys;

import app.error.ContextInitializer;
import app.error.DecryptingInputStream;
import app.error.FileNames;
import app.error.Lifecycle;

import keystore.KeystoreEncrypter;

import org.bouncycastle.crypto.BufferedBlockCipher;

public class Tap2PhoneTerminal extends AbstractTerminal
{
    /**
     * Guards lazy creation in getInstance.
     */
    private static final Object lock = new Object();

    /**
     * Components stay null until init succeeds; the getters below return these fields directly.
     */
    private AbstractAndroidCryptoDevice cryptoDevice;
    private CardReader cardReader;
    private CheckPrinter checkPrinter;
    private Buzzer buzzer;
    private LED led;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;
    private Serial serial;

    public Tap2PhoneTerminal() {
        // Set in the constructor, so isAvailable and reset work before init has run.
        this.isolatedService = new IsolatedService();
    }
    /**
     * ourInstance is not declared here, so it is the static field inherited from AbstractTerminal;
     * creation is double-checked under the lock.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance == null)
            synchronized (lock) {
                if (ourInstance == null)
                    ourInstance = new Tap2PhoneTerminal();

            }
        return ourInstance;
    }


    @Override
    public BaseBuzzer getBuzzerInternal() {
        return buzzer;
    }

    @Override
    public BaseCardReader getCardReaderInternal() {
        return cardReader;
    }

    /**
     * Runtime permissions required by the SoftPOS terminal.
     * @return array of permissions
     */
    @Override
    public String[] getPermissions() {
        // Five base permissions; e.g. API 27 adds the two storage permissions for 7, API 28 also
        // adds FOREGROUND_SERVICE for 8, and API 30 adds only FOREGROUND_SERVICE for 6.
        List<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE ,
                Manifest.permission.CAMERA));
        // FOREGROUND_SERVICE exists as a permission from API 28 (P).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);

        // Storage permissions are requested only below API 29 (Q).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    @Override
    public BaseCryptoDevice getCryptoDeviceInternal() {
        return cryptoDevice;
    }

    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return checkPrinter;
    }

    @Override
    public BaseCustomerScreen getCustomerScreenInternal() {
        return customerScreen;
    }

    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    public BaseSerial getSerialInternal() {
        return serial;
    }


    @Override
    public String getInfo() {
        // No descriptive text is supplied: getInfo returns an empty string, while getVendor and
        // getFirmware return null.
        return "";
    }

    @Override
    public String getVendor() {
        return null;
    }

    @Override
    public String getModelInternal() {
        return "SOFTPOS";
    }

    @Override
    public String getSNInternal() {
        File fileConf = null;
        DecryptingInputStream is = null;
        ByteBuffer byteBuffer;
        String stringContent = "";
        try {
            File appPrivateDir = new File(StateRouter.getInstance().getGlobalManager().getStore().getContext().getFilesDir(), "conffiles");
            fileConf = new File(appPrivateDir, FileNames.ConfigFile.CONF_FILE_VSN.fileName);
            // A missing file gives null, while a read or decrypt failure gives an empty string.
            if (!fileConf.exists()) return null;

            // The file is stored encrypted and is decrypted while being read, using the default
            // keystore cipher.
            BufferedBlockCipher cipher = KeystoreEncrypter.getDefaultInstance().decryptCipher();
            is = new DecryptingInputStream(new FileInputStream(fileConf), cipher);

            byte[] buffer = new byte[4096];
            // The accumulator holds at most 4096 bytes; larger content makes put throw, which the
            // catch below turns into an empty result.
            byteBuffer = ByteBuffer.allocate(buffer.length);
            int length = 0;
            int nbOfReadBytes = 0;
            while ((nbOfReadBytes = is.read(buffer, 0, buffer.length)) > 0) {
                length += nbOfReadBytes;
                byteBuffer.put(buffer, 0, nbOfReadBytes);
            }
            // Copies only the bytes actually read, so the string has no trailing zero bytes; e.g.
            // 12 bytes read give a 12-byte array.
            byteBuffer = ByteBuffer.allocate(length).put(byteBuffer.array(), 0, length);

            // Decoded with the platform default charset.
            stringContent = new String(byteBuffer.array());
        } catch (Exception e) {
            // Any failure is only printed; stringContent is still the empty string then.
            e.printStackTrace();
        } finally {

            // The stream is closed in every case; a failing close is only printed.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringContent;
    }

    @Override
    public String getFirmware() {
        return null;
    }

    /**
     * Setting the date and time and updating software both do nothing on this terminal.
     */
    @Override
    public void setDateTimeInternal(Context ctx, String date, String time) {

    }

    @Override
    public void updateSoftwareInternal(Context ctx, File contents) {

    }

    @Override
    public void init(Context appCtx, Lifecycle lifecycle, ContextInitializer initContext, InitCallback initCallback) {

        try {
            // An UnsatisfiedLinkError from any step jumps to the catch, skipping everything after
            // it, including component creation.
            NativeChannel channel = new NativeChannel(0);
            channel.receive();
            setPreferences(lifecycle);
            // Preferences must be set before getPreferences is used on the next line.
            setEncryptPreferences(initContext);

            // INIT_FLAG is stored as "false" on every init.
            getPreferences().saveValue(appCtx, ConfigKeys.INIT_FLAG, "false");

            cryptoDevice = new CryptoDevice3DES(appCtx);
            cardReader = new CardReader();
            checkPrinter = new CheckPrinter();
            buzzer = new Buzzer();
            led = new LED();
            serial = new Serial();
            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();

            // initialized is set only after all components exist, right before success is
            // reported.
            initialized = true;
            initCallback.onSuccess();
        } catch (UnsatisfiedLinkError u) {
            // Only linking errors reach the callback; other exceptions propagate to the caller of
            // init.
            initCallback.onError(u);
        }
    }
}
