/*
 * Runs online PIN entry on the pinpad service with an on-screen keypad. startOnlinePinEntry
 * prepares state, then a worker thread waits until the keypad buttons are ready, measures their
 * screen positions into a layout and calls getPin with a fresh MyGetPinListener. The listener's
 * callbacks set the flags and PIN block inherited from the base class, forward key events to the
 * PinPadCallback and post status text to a main-looper Handler. setPinPadCallback must be called
 * before entry starts, since the listener callbacks dereference it; stopOnlinePinEntry clears the
 * buttons and asks the service to stop.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

import java.util.Locale;

import app.log.Logger;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {
    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();
    private final AidlPinpad pinPad;
    private PinPadCallback pinPadCallback;
    private boolean supportExtPinPad = false;
    private int pinPadType = 0;

    @SuppressLint("HandlerLeak")
    private final Handler PIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public OnlinePinEntryHandler(AidlPinpad pinPad, BaseKeyManager baseKeyManager) {
        super(null,baseKeyManager);
        this.pinPad = pinPad;
    }

    public int getPinScreenId() {
        return 149;
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    public int onlinePinEntered(byte[] cryptogram) {
        return defaultOnlinePinEntered(cryptogram);
    }

    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String pan, byte[] panInfo) throws CryptoDeviceException {
        // Rejects the request only when the pinpad type is 1 and external pinpads are not
        // supported.
        if (! this.supportExtPinPad && this.pinPadType == 1)
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        // preparation runs on the caller's thread, before the worker starts.
        preparation(panInfo);

        // The request runs on its own thread, as its wait for the keypad must not hold the main
        // thread that lays it out, and this method returns 0 at once. The outcome arrives later
        // through the listener callbacks.
        new Thread(() -> {
            Bundle bundle = createPinPadBundle(pan);
            handlePinEntry(bundle);
        }).start();
        return 0;
    }

    private Bundle createPinPadBundle(String pan) {
        Bundle bundle = new Bundle();
        bundle.putInt("wkeyid", 1);
        bundle.putInt("keytype", 0);
        bundle.putByteArray("random", null);
        bundle.putInt("inputtimes", 1);
        bundle.putInt("minlength", 4);
        // The accepted lengths 4 to 12 match the list given in input_pin_mode.
        bundle.putInt("maxlength", 12);
        bundle.putInt("timeout", 60);
        bundle.putString("pan", pan);
        bundle.putString("tips", "RMB:2000.00");
        bundle.putString("input_pin_mode", "4,5,6,7,8,9,10,11,12");
        return bundle;
    }

    private byte[] getKeyLayout() throws InterruptedException {
        // Polls every 50 ms until the buttons are ready; the worker stays here until they are, and
        // an interrupt ends the entry through handlePinEntry's catch.
        while (! checkPinPadButtons(true) )
            Thread.sleep(50);
        // The order of this array fixes which 8-byte slot each key gets in the layout: digits 1 to
        // 9, then 0, cancel, back and enter.
        View[] keyList = new View[] {
            buttons.get("1"), buttons.get("2"), buttons.get("3"), buttons.get("4"), buttons.get("5"), buttons.get("6"),
            buttons.get("7"), buttons.get("8"), buttons.get("9"), buttons.get("0"), buttons.get("cancel"), buttons.get("back"),
            buttons.get("enter")
        };
        // Each key takes 8 bytes: left, top, right, bottom as big-endian 16-bit screen coordinates
        byte[] keyLayout = new byte[104];
        for (int i = 0; i < 13; i++) {
            int[] location = new int[2];
            keyList[i].getLocationOnScreen(location);
            // Example: a key at x 300, y 400 with size 200 by 100 gives 01 2C 01 90 01 F4 01 F4;
            // coordinates above 65535 keep only their low 16 bits.
            keyLayout[i * 8] = getHighByte(location[0]);
            keyLayout[i * 8 + 1] = getLowByte(location[0]);
            keyLayout[i * 8 + 2] = getHighByte(location[1]);
            keyLayout[i * 8 + 3] = getLowByte(location[1]);
            keyLayout[i * 8 + 4] = getHighByte(location[0] + keyList[i].getWidth());
            keyLayout[i * 8 + 5] = getLowByte(location[0] + keyList[i].getWidth());
            keyLayout[i * 8 + 6] = getHighByte(location[1] + keyList[i].getHeight());
            keyLayout[i * 8 + 7] = getLowByte(location[1] + keyList[i].getHeight());
        }
        return keyLayout;
    }

    private byte getHighByte(int value) {
        // Shift binds tighter than the mask, so this yields bits 8 to 15 of value; 300 gives 0x01.
        return (byte) (value >> 8 & 0xFF);
    }

    private byte getLowByte(int value) {
        return (byte) (value & 0xFF);
    }

    private void handlePinEntry(Bundle bundle) {
        // Failures are only logged: the caller has already received 0, and no listener callback
        // follows from this path.
        try {
            Logger.getInstance().info(TAG, "getPin");
            bundle.putByteArray("pin_key_layout", getKeyLayout());
            this.pinPad.setPinKeyboardMode(0);
            this.pinPad.getPin(bundle, new MyGetPinListener());
        } catch (RemoteException | InterruptedException e) {
            Logger.getInstance().error(TAG, "HandlePinEntry exception: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        try {
            // Buttons are cleared before the service is told to stop; a RemoteException from
            // stopGetPin becomes INPUT_ONLINE_PIN.
            clearButtons();
            this.pinPad.stopGetPin();
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    /**
     * Static accessors through which the inner listener reaches the handler and callback of its
     * enclosing instance.
     */
    public static Handler getPinHandler(OnlinePinEntryHandler instance) {
        return instance.PIN_HANDLER;
    }

    public static PinPadCallback getPinPadCallback(OnlinePinEntryHandler instance) {
        return instance.pinPadCallback;
    }

    public static String getTag() {
        return TAG;
    }

    public class MyGetPinListener extends GetPinListener.Stub {
        /**
         * Digit count from the previous onInputKey; a new listener is made for each getPin call,
         * so it starts at 0 for each entry.
         */
        private int pinSize = 0;
        private void logAndSendMessage(String logMessage, String s) {
            Logger.getInstance().info(getTag(), logMessage);
            OnlinePinEntryHandler.getPinHandler(OnlinePinEntryHandler.this).obtainMessage(0, s).sendToTarget();
        }

        public void onCancelKeyPress() throws RemoteException {
            // Cancel, confirm and stop hold LOCK while setting the shared flags and calling the
            // callback, so these updates do not interleave with each other.
            LOCK.lock();
            this.logAndSendMessage("onCancelKeyPress", "You canceled the PIN entry");
            OnlinePinEntryHandler.this.isPinCancelled = true;
            OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onCancelPressed();
            LOCK.unlock();
        }

        public void onConfirmInput(byte[] cryptogram) throws RemoteException {
            LOCK.lock();
            this.logAndSendMessage("onConfirmInput", "PIN entered successfully");
            // The service's cryptogram is kept as the current PIN block before isPinEntered is
            // set.
            OnlinePinEntryHandler.this.currentPinBlock = cryptogram;
            OnlinePinEntryHandler.this.isPinEntered = true;
            OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onOkPressed();
            LOCK.unlock();
        }

        public void onError(int errorCode) throws RemoteException {
            this.logAndSendMessage("onError = " + errorCode, "Read PIN input error, error code" + errorCode);
            // An error is reported to the callback as a cancel press.
            OnlinePinEntryHandler.this.isPinError = true;
            OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onCancelPressed();
        }

        public void onInputKey(int pinSize, String s1) throws RemoteException {
            this.logAndSendMessage("onInputKey = " + pinSize + " " + s1, OnlinePinEntryHandler.this.getStar(pinSize) + String.format(Locale.getDefault(), " %d ", pinSize) + ((s1 == null) ? "" : s1));
            // A higher count than last time means a digit was added; equal or lower is reported as
            // back, so 3 then 4 calls onNumPressed and 4 then 3 calls onBackPressed.
            if (pinSize > this.pinSize) {
                OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onNumPressed();
            } else {
                OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onBackPressed();
            }
            this.pinSize = pinSize;
        }

        public void onStopGetPin() throws RemoteException {
            LOCK.lock();
            this.logAndSendMessage("onStopGetPin", "You canceled the PIN entry");
            OnlinePinEntryHandler.this.isPinCancelled = true;
            OnlinePinEntryHandler.getPinPadCallback(OnlinePinEntryHandler.this).onCancelPressed();
            LOCK.unlock();
        }

        public void onTimeout() throws RemoteException {
            // A timeout only logs and posts a message; it sets no flag and calls no callback
            // method.
            this.logAndSendMessage("onTimeout", "PIN entry canceled by timeout");
        }
    }
}
