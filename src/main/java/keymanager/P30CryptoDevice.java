/*
 * Adapts a pin pad device to the crypto device and pin pad interfaces, owning its card reader,
 * LED, buzzer, QR display and customer screen. The constructor builds these parts. If the pin pad
 * answers the state check, it also starts the shared backlight timer, shows the welcome text and
 * sets contactless-only mode from the device name. open loads the native library and connects the
 * pin pad channel. The version and serial getters query native calls and fall back to "Unknown" on
 * failure.
 */
package keymanager;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.PinPadStubs;
import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;
import com.sdk.common.Translator;

import app.codec5.ByteArrays;
import app.log.Logger;
import app.codec2.PinPadApi;
import app.terminal.Buzzer;
import app.terminal.CardReader;
import app.terminal.CustomerScreen;
import app.terminal.LedController;
import terminal.PinPadConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class P30CryptoDevice extends AbstractCryptoDevice implements BasePinPad
{
    public final BaseCryptoDevice cryptoDevice;

    public static final String MODEL_NAME = "V10MP";

    public final CardReader cardReader;

    public final LedController led;

    public final Buzzer buzzer;

    public final QrDisplay qrDisplay;

    public final CustomerScreen customerScreen;

    public static boolean initialized = false;

    public static final String TAG = "com.p30.cryptodevice.i";

    public P30CryptoDevice(BaseCryptoDevice cryptoDevice)
    {
        // The key manager singleton is fetched twice with the same argument, so the PIN handler
        // and the superclass receive the same manager.
        super(DeviceKeyManager.getInstance(cryptoDevice),
            new OnlinePinEntryHandler2(null,
                DeviceKeyManager.getInstance(cryptoDevice)), null);
        this.cardReader = new CardReader(this);
        this.led = new LedController();
        this.buzzer = new Buzzer();
        this.qrDisplay = new QrDisplay(this);
        this.customerScreen = new CustomerScreen(this.qrDisplay);
        // Device-dependent setup runs only if ppCheckState(150) returns 0. Otherwise the timer is
        // not started and contactless-only mode is not set here.
        if (PinPadApi.ppCheckState(150) == 0) {
            startBacklightTimer();
            this.customerScreen.displayWelcomeStr();
            String devName = readDeviceName();
            // Contactless-only mode is on when MODEL_NAME appears anywhere in the raw 20-byte
            // name.
            this.cardReader.setOnlyContactless(devName.contains(MODEL_NAME));
        }
        this.cryptoDevice = cryptoDevice;
    }

    public String getExternalPinpadModel()
    {
        return "P30";
    }

    public String getExternalPinpadVersion()
    {
        byte[] version = new byte[100];
        byte[] pVersion = new byte[10];
        // version receives the packed key/value records that parseVersionInfo reads.
        int res = JFun.PPGetVersion_jni(version, pVersion);
        if (res == 0) {
            HashMap<String, String> verPartsMap = parseVersionInfo(version);
            // Only the PINPAD_APPVER record is returned. A successful call without that key falls
            // through to the warning, which then logs error 0.
            if (verPartsMap
                .containsKey("PINPAD_APPVER")) {
                return verPartsMap
                    .get("PINPAD_APPVER");
            }
        }
        Logger.getInstance()
            .warn(TAG,
                "Get pinpad version failed with error = " +
                    res);
        return "Unknown";
    }

    @Override
    public int getWorkingPinpad()
    {
        return 1;
    }

    @Override
    public void setWorkingPinpad(int pinpadIndex)
    {
    }

    @Override
    public String getExternalPinpadSerialNumber()
    {
        int res;
        byte[] sn = new byte[100];
        res = JFun.PPReadPinPadSn_jni(sn);
        if (res == 0) {
            // trim drops the NUL bytes left in the 100-byte buffer, since they sort below the
            // space character.
            return (new String(sn, StandardCharsets.US_ASCII)).trim();
        }
        Logger.getInstance()
            .warn(TAG, "Get pinpad serial number failed with error = " +
                res);
        return "Unknown";
    }

    public boolean isConnected()
    {
        // Synchronizing on this serializes the state check with open, which is a synchronized
        // instance method.
        synchronized (this) {
            int ppState = PinPadApi.ppCheckState(150);
            Logger.getInstance()
                .info(TAG, "Check connected = " +
                    ppState);
            return ppState == 0;
        }
    }

    public synchronized void open(Context context,
        BasePinPad.OpenPortCallback openPortCallback)
        throws CryptoDeviceException
    {
        try {
            // The library is loaded before the first pin pad call. An UnsatisfiedLinkError is an
            // Error, not an Exception, so the catch below does not wrap it.
            System.loadLibrary("ExPinpadCore");

            PinPadConnection.open(0, context,
                openPortCallback);
            this.customerScreen.showTextLines(Translator.getInstance()
                .get("PLEASE_WAIT"));
            this.customerScreen.displayWelcomeStr();
        } catch (Exception e) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.CANT_OPEN_PIN_PAD);
        }
    }

    public BaseBuzzer getBuzzer()
    {
        return buzzer;
    }

    public BaseCardReader getCardReader()
    {
        return cardReader;
    }

    public BaseCryptoDevice getCryptoDevice()
    {
        return cryptoDevice;
    }

    public BaseCustomerScreen getCustomerScreen()
    {
        return customerScreen;
    }

    public BaseLED getLed()
    {
        return led;
    }

    public void showQr(String qrData, Boolean isQrInUse)
    {
        this.qrDisplay.showQr(qrData, isQrInUse);
    }

    public boolean isCardReaderNotReady()
    {
        return !this.cardReader.isBusy();
    }

    public boolean isQrIdle()
    {
        return !this.qrDisplay.isDrawing();
    }

    public boolean checkIfExternalPinpadConnected()
    {
        return true;
    }

    public boolean getLastExternalPinpadStatus()
    {
        return false;
    }

    public boolean switchToInternalPinpad()
    {
        return false;
    }

    public boolean switchToExternalPinpad()
    {
        return false;
    }

    public void updateFirmware(Context context, File firmwareFile,
        String appName)
    {
        PinPadStubs
            .updateFirmwareStub(this, context, firmwareFile, appName);
    }

    /**
     * Reads records laid out as a 20-byte key, one length byte, then that many value bytes. It
     * stops at a record starting with a zero byte, at the buffer end, or when a value would reach
     * the last index or beyond. Example: a record at 0 has its length byte at 20 and its value
     * from 21, so a length of 5 puts the next record at 26. Keys and values are trimmed.
     */
    public final HashMap<String, String> parseVersionInfo(byte[] version)
    {
        HashMap<String, String> verPartsMap = new HashMap<String, String>();
        int infoLength = version.length;
        int dataStart = 0;
        while (dataStart < infoLength && version[dataStart] != 0) {
            int keyStart = dataStart;
            int lenIndex = dataStart + 20;
            int valStart = lenIndex + 1;
            if (valStart >= infoLength) {
                break;
            }
            String verPartKey = ByteArrays.toStringRange(version,
                keyStart, 20)
                .trim();
            int verPartValLen = version[lenIndex];
            if (valStart + verPartValLen >= infoLength) {
                break;
            }
            String verPartVal = ByteArrays.toStringRange(version,
                valStart, verPartValLen)
                .trim();
            verPartsMap.put(verPartKey, verPartVal);

            dataStart = valStart + verPartValLen;
        }

        return verPartsMap;
    }

    public final boolean isLessThan(int first, int second)
    {
        return first < second;
    }

    private static String readDeviceName()
    {
        byte[] version = new byte[20];
        PinPadApi.ppReadInfo(version);
        // All 20 bytes are decoded, so unused zero bytes stay in the string; the contains check in
        // the constructor still matches.
        String deviceName = new String(version, StandardCharsets.UTF_8);
        Logger.getInstance().error(TAG, "P30 name: " + deviceName);
        return deviceName;
    }

    public static void startBacklightTimer() {
        // The static flag makes the timer start only once per process, however many devices are
        // built. It runs BacklightOffTask immediately, then 5 minutes after each run ends, on a
        // one-thread scheduler.
        if (!initialized) {
            initialized = true;
            Executors.newScheduledThreadPool(1)
                .scheduleWithFixedDelay(new BacklightOffTask(), 0L, 5L, TimeUnit.MINUTES
        );
        }
    }

    public static void turnOffBacklightOnce() {
        JFun.ScrBackLightEx_jni(0);
    }

    public static void turnOffBacklight() {
        JFun.ScrBackLightEx_jni(0);
    }

}
