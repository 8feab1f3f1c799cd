/*
 * Runs a touch-screen online PIN entry on the device pin pad, laid over the app's own on-screen
 * keypad. startOnlinePinEntry calls the inherited preparation, then builds a parameter Bundle. Its
 * SoftKeyLayout is measured from the inherited buttons map once checkPinPadButtons(true) reports
 * them ready, and entry starts with the key at KeyManager.SPIN_KEY_IDX. Device listener callbacks
 * set the inherited currentPinBlock, isPinEntered, isPinCancelled and isPinError and forward key
 * events to the PinPadCallback, so setPinPadCallback must be called before entry starts.
 * stopOnlinePinEntry clears the buttons and then cancels entry on the device.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.KeyHandle;
import com.usdk.apiservice.aidl.pinpad.OnTouchScreenPinEntryListener;
import com.usdk.apiservice.aidl.pinpad.SoftKeyLayout;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import app.log.Logger;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();
    private final UPinpad pinPad;
    /**
     * Dereferenced by every listener callback except onEvent, so it must be set before the device
     * reports any key, or the callback throws NullPointerException.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(UPinpad pinPad, BaseKeyManager baseKeyManager) {
        super(null, baseKeyManager);
        this.pinPad = pinPad;
    }


    /**
     * Records one view's absolute screen position and size, together with the key code the device
     * should report when that area is touched.
     */
    private void createBtnLayout(SoftKeyLayout softKeyLayout, View button, int keyCode) {
        int[] locationOfButton = new int[2];
        button.getLocationOnScreen(locationOfButton);
        SoftKeyLayout.PinButtonLayout buttonLayout = new SoftKeyLayout.PinButtonLayout(locationOfButton[0], locationOfButton[1],
                button.getWidth(), button.getHeight(), keyCode);
        softKeyLayout.addPinBtnLayout(buttonLayout);
    }

    /**
     * Only generateSoftKeyLayout can throw InterruptedException here, while it waits for the
     * buttons; the other entries are fixed values under the string keys the pin-pad service reads.
     */
    private Bundle createPinPadParam(String pan) throws InterruptedException {
        final Bundle pinpadParam = new Bundle();

        pinpadParam.putByte("pinEncMode", (byte) 0);
        pinpadParam.putInt("timeout", 300);
        pinpadParam.putInt("betweenPinKeyTimeout", 30);
        pinpadParam.putByteArray("pinLimit", new byte[]{0, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        pinpadParam.putString("cardNo", pan);
        pinpadParam.putParcelable("SoftKeyLayout", generateSoftKeyLayout());

        pinpadParam.putInt("t_mode", 1);
        pinpadParam.putInt("pin_trigger_mode", 0);
        pinpadParam.putInt("t_1st_down_ms", 1000);
        pinpadParam.putInt("t_2nd_down_ms", 1000);
        pinpadParam.putInt("t_up_ms", 1000);
        pinpadParam.putInt("hits_num", 2);
        pinpadParam.putInt("max_keep_active_ms", 3000);
        pinpadParam.putInt("min_report_move_ms", 300);
        pinpadParam.putInt("misc", 2);

        return pinpadParam;
    }

    /**
     * Polls every 50 ms with no upper bound, so this blocks until checkPinPadButtons(true)
     * succeeds or the thread is interrupted.
     */
    private SoftKeyLayout generateSoftKeyLayout() throws InterruptedException {
        while (!checkPinPadButtons(true)) {
            Thread.sleep(50L);
        }

        int[] locationOfButton = new int[2];

        // The outer rectangle is built from three buttons: left and top come from "1", the right
        // edge from "enter" (x plus width), the bottom from "0" (y plus height). For example, "1"
        // at (40,600), "enter" at x 500 with width 150, and "0" at y 1100 with height 120 give the
        // corners (40,600) and (650,1220).
        buttons.get("enter").getLocationOnScreen(locationOfButton);
        int softKeyTLX = locationOfButton[0];
        int softKeyBRX = softKeyTLX + buttons.get("enter").getWidth();

        buttons.get("0").getLocationOnScreen(locationOfButton);
        int softKeyTLY = locationOfButton[1];
        int softKeyBRY = softKeyTLY + buttons.get("0").getHeight();

        buttons.get("1").getLocationOnScreen(locationOfButton);
        SoftKeyLayout softKeyLayout = new SoftKeyLayout(locationOfButton[0], locationOfButton[1],
                softKeyBRX, softKeyBRY);

        // Each of the thirteen named buttons must exist in buttons; a missing entry makes
        // createBtnLayout throw NullPointerException, which startOnlinePinEntry reports as
        // INPUT_ONLINE_PIN.
        createBtnLayout(softKeyLayout, buttons.get("0"), 48);
        createBtnLayout(softKeyLayout, buttons.get("1"), 49);
        createBtnLayout(softKeyLayout, buttons.get("2"), 50);
        createBtnLayout(softKeyLayout, buttons.get("3"), 51);
        createBtnLayout(softKeyLayout, buttons.get("4"), 52);
        createBtnLayout(softKeyLayout, buttons.get("5"), 53);
        createBtnLayout(softKeyLayout, buttons.get("6"), 54);
        createBtnLayout(softKeyLayout, buttons.get("7"), 55);
        createBtnLayout(softKeyLayout, buttons.get("8"), 56);
        createBtnLayout(softKeyLayout, buttons.get("9"), 57);
        createBtnLayout(softKeyLayout, buttons.get("cancel"), 27);
        createBtnLayout(softKeyLayout, buttons.get("back"), 101);
        createBtnLayout(softKeyLayout, buttons.get("enter"), 13);
        return softKeyLayout;
    }

    /**
     * Only the key id varies; the KAPId and key system are always 0.
     */
    private KeyHandle getKeyHandle(int keyId) {
        KeyHandle keyHandle = new KeyHandle();
        keyHandle.setKapId(new KAPId(0, 0));
        keyHandle.setKeySystem(0);
        keyHandle.setKeyId(keyId);
        return keyHandle;
    }

    private void handlePinEntry(Bundle pinpadParam) throws RemoteException {

        pinPad.startTouchScreenPinEntry(getKeyHandle(KeyManager.SPIN_KEY_IDX), pinpadParam, new OnTouchScreenPinEntryListener.Stub() {
            // Remembers the last reported PIN length so onInput can tell a digit from a deletion:
            // a length going from 3 to 4 fires onNumPressed, from 4 to 3 fires onBackPressed, and
            // an unchanged length fires nothing.
            private int pinSize = 0;

            @Override
            public void onInput(int len, int key) throws RemoteException {
                Logger.getInstance().info(TAG, "onInput = " + len + " " + key);
                if (len != pinSize) {
                    if (len > pinSize) {
                        pinPadCallback.onNumPressed();
                    } else
                        pinPadCallback.onBackPressed();
                }
                pinSize = len;
            }

            @Override
            public void onConfirm(byte[] pinBlock, boolean confirmFlag) throws RemoteException {
                // LOCK is held while the pin block and flag are published and the callback runs,
                // so code holding the same inherited lock sees both values change together.
                LOCK.lock();
                Logger.getInstance().info(TAG, "onConfirm");
                currentPinBlock = pinBlock;
                isPinEntered = true;
                pinPadCallback.onOkPressed();
                LOCK.unlock();
            }

            @Override
            public void onCancel() throws RemoteException {
                LOCK.lock();
                Logger.getInstance().info(TAG, "onCancel");
                isPinCancelled = true;
                pinPadCallback.onCancelPressed();
                LOCK.unlock();
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Logger.getInstance().info(TAG, "onError = " + errorCode);
                // A device error reaches the callback as a cancel, but it sets isPinError instead
                // of isPinCancelled, so the two outcomes can still be told apart.
                isPinError = true;
                pinPadCallback.onCancelPressed();
            }

            @Override
            public void onEvent(int event, Bundle bundle) throws RemoteException {
                // Events are only logged; hover_target is read with getInt, so a missing key logs
                // 0.
                Logger.getInstance().info(TAG, ">>onEven t | event = " + event + ", bundle.hover_target = " + bundle.getInt("hover_target"));
            }
        });

    }

    @Override
    public int getPinScreenId() {
        // A fixed screen id returned to the caller of this handler.
        return 149;
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        return defaultOnlinePinEntered(pinBlock);
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    /**
     * Returns 0 as soon as the device has accepted the request; the PIN block itself arrives later
     * through onConfirm. Any exception, including interruption while waiting for the buttons or a
     * RemoteException, becomes INPUT_ONLINE_PIN.
     */
    @Override
    public int startOnlinePinEntry(String pan, byte[] bytes) throws CryptoDeviceException {
        preparation(bytes);
        try {
            handlePinEntry(createPinPadParam(pan));
            return 0;
        } catch (Exception e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        try {
            // The buttons are cleared before the device is told to cancel, so they are gone even
            // when cancelPinEntry throws.
            clearButtons();
            pinPad.cancelPinEntry(2);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }
}
