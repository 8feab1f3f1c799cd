/*
 * Runs an online PIN entry on the pinpad service and publishes the result in flags inherited from
 * AbstractPinEntryHandler. startOnlinePinEntry calls preparation, then handlePinEntry, which waits
 * for the on-screen buttons, starts input with initPinPadEx and passes the returned digit layout
 * to setPinPadLayout. setPinPadLayout labels the buttons and sends their screen positions and a
 * key map through importPinPadData. The service then calls the anonymous listener, which updates
 * currentPinBlock and the isPinEntered, isPinCancelled and isPinError flags under LOCK and
 * forwards events to the PinPadCallback from setPinPadCallback. stopOnlinePinEntry clears the
 * buttons and cancels input.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;

import pinpad.PinPadConfig;

import errors.PinPadError;

import app.log.Logger;

/**
 * class to process online PIN entry
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();

    private final PinPadOptV2 pinPadOptV2;

    /**
     * Read by the listener on the service's callback thread through getPinPadCallback. It stays
     * null until setPinPadCallback is called.
     */
    private PinPadCallback pinPadCallback;

    /**
     * Number of leading bytes kept from a confirmed PIN block. It is set to 8 in the constructor.
     */
    private final int PIN_BLOCK_SIZE;

    public OnlinePinEntryHandler(PinPadOptV2 pinPadOptV2, BaseKeyManager keyManager) {
        super(null, keyManager);

        PIN_BLOCK_SIZE = 8;
        this.pinPadOptV2 = pinPadOptV2;
    }

    /**
     * Apart from pan, every value is fixed: pinKeyIndex 10, between 0 and 6 digits, a step of 1
     * and a timeout of 60 * 1000 = 60000. Bypass is also enabled.
     */
    private Bundle createBundle(String panBlock) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("pinPadType", 1);
        bundle.putInt("pinType", 0);
        bundle.putInt("isOrderNumKey", 1);
        // Takes the 12 characters before the last one. For "1234567890123456" (16 chars) this is
        // substring(3, 15) = "456789012345". A shorter panBlock throws here, and handlePinEntry
        // logs and rethrows it.
        bundle.putByteArray("pan", panBlock.substring(panBlock.length() - 13, panBlock.length() - 1).getBytes("US-ASCII"));
        bundle.putInt("pinKeyIndex", 10);
        bundle.putInt("minInput", 0);
        bundle.putInt("maxInput", 6);
        bundle.putInt("inputStep", 1);
        bundle.putInt("timeout", 60 * 1000);
        bundle.putInt("isSupportbypass", 1);
        bundle.putInt("pinblockFormat", 0);
        bundle.putInt("algorithmType", 0);
        bundle.putInt("keySystem", 0);
        return bundle;
    }

    private void handlePinEntry(String panBlock) throws Exception {

        // A new listener is built on each call, so pinSize starts at 0 for every entry.
        PinPadListenerV2.Stub listener = new PinPadListenerV2.Stub() {

            // The last length reported by onPinLength, used to tell a deletion from a new digit.
            private int pinSize = 0;

            @Override
            public void onCancel() {
                Logger.getInstance().info(TAG, "onCancel");
                // The callback runs while LOCK is held and before the flags change. After the
                // block, only isPinCancelled is true.
                LOCK.lock();
                try {
                    OnlinePinEntryHandler.this.currentPinBlock = null;
                    PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                    if (pinPadCallback != null) {
                        pinPadCallback.onCancelPressed();
                    }
                    OnlinePinEntryHandler.this.isPinEntered = false;
                    OnlinePinEntryHandler.this.isPinCancelled = true;
                    OnlinePinEntryHandler.this.isPinError = false;
                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onConfirm(int type, byte[] pinBlock) {

                Logger.getInstance().info(TAG, "onConfirm: " + type);
                LOCK.lock();
                try {
                    // Only the first PIN_BLOCK_SIZE bytes are kept. A shorter or missing block, such
                    // as the empty one of a bypass, is not kept, so the entry ends without a block.
                    currentPinBlock = null;
                    if (pinBlock != null && pinBlock.length >= PIN_BLOCK_SIZE) {
                        currentPinBlock = new byte[PIN_BLOCK_SIZE];
                        System.arraycopy(pinBlock, 0, currentPinBlock, 0, PIN_BLOCK_SIZE);
                    }
                    OnlinePinEntryHandler.this.isPinEntered = true;
                    OnlinePinEntryHandler.this.isPinError = false;
                    OnlinePinEntryHandler.this.isPinCancelled = false;
                    PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                    if (pinPadCallback != null) {
                        pinPadCallback.onOkPressed();
                    }
                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onError(int code) {
                // Unlike the other outcomes, an error is not forwarded to the PinPadCallback. Only
                // the flags and the cleared block record it.
                Logger.getInstance().info(TAG, "onError: " + PinPadError.fromCode(code).message);
                LOCK.lock();
                try {
                    currentPinBlock = null;
                    OnlinePinEntryHandler.this.isPinEntered = false;
                    OnlinePinEntryHandler.this.isPinCancelled = false;
                    OnlinePinEntryHandler.this.isPinError = true;
                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onPinLength(int length) {
                Logger.getInstance().info(TAG, "onPinLength: " + length);
                // A drop in length counts as a clear and anything else as a key press. For
                // example, 3 then 2 calls onClearPressed, while 2 then 3, or an equal length,
                // calls onNumPressed. This runs without taking LOCK.
                if (pinSize > length) {
                    getPinPadCallback(OnlinePinEntryHandler.this).onClearPressed();
                } else {
                    getPinPadCallback(OnlinePinEntryHandler.this).onNumPressed();
                }
                pinSize = length;
            }
        };

        try {
            // Polls every 50 ms until checkPinPadButtons(true) succeeds. This method sets no upper
            // limit on the wait.
            while (!checkPinPadButtons(true)) {
                Thread.sleep(50);
            }

            // The service returns the digit order it will use, and the buttons must then be
            // relabelled to match.
            String layout = pinPadOptV2.initPinPadEx(createBundle(panBlock), listener);
            // On a null or empty layout this logs and throws, so startOnlinePinEntry reports an
            // error.
            if (layout == null || layout.isEmpty()) {
                Logger.getInstance().error(TAG, "initPinPad failed");
                throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
            }

            Logger.getInstance().info(TAG, "initPinPadEx result = " + layout);

            setPinPadLayout(layout);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Fills key map entries 0 to 14 of the 64. Layout digits go in order into positions 0 to 8 and
     * 10, fixed values go into 9 and 11 to 14, and the rest stay zero. A layout shorter than 10
     * characters throws.
     */
    private void keyMapLTR(String layout, PinPadConfig pinPadConfig) {

        pinPadConfig.keyMap = new byte[64];
        // k is the next layout index. Each control position decrements it, so the shared k++
        // leaves it unchanged. Trace: i 0 to 8 read layout[0] to layout[8], i=9 is fixed and k
        // stays 9, and i=10 reads layout[9].
        int k = 0;
        // positions 9 and 11-14 hold control keys and take no digit from the layout
        for (int i = 0; i < 15; i++) {
            switch (i) {
                case 9:
                    pinPadConfig.keyMap[i] = 27;
                    k--;
                    break;
                case 11:
                    pinPadConfig.keyMap[i] = 13;
                    k--;
                    break;
                case 13:
                    pinPadConfig.keyMap[i] = 12;
                    k--;
                    break;
                case 12:
                    pinPadConfig.keyMap[i] = 27;
                    k--;
                    break;
                case 14:
                    pinPadConfig.keyMap[i] = 13;
                    k--;
                    break;
                default:
                    pinPadConfig.keyMap[i] = (byte) layout.charAt(k);
                    break;
            }
            k++;
        }
    }

    private void setPinPadLayout(String layout) {
        // The buttons map comes from the base class. This method expects entries "0" to "9" and
        // "cancel" to be present.
        Button bt_1 = (Button) buttons.get("1");
        Button bt_2 = (Button) buttons.get("2");
        Button bt_3 = (Button) buttons.get("3");
        Button bt_4 = (Button) buttons.get("4");
        Button bt_5 = (Button) buttons.get("5");
        Button bt_6 = (Button) buttons.get("6");
        Button bt_7 = (Button) buttons.get("7");
        Button bt_8 = (Button) buttons.get("8");
        Button bt_9 = (Button) buttons.get("9");
        Button bt_0 = (Button) buttons.get("0");

        // Layout character n labels button n+1, and character 9 labels button "0". For layout
        // "3170482695", button "1" shows "3" and button "0" shows "5". This is the same order
        // keyMapLTR uses.
        bt_1.setText(layout.substring(0, 1));
        bt_2.setText(layout.substring(1, 2));
        bt_3.setText(layout.substring(2, 3));
        bt_4.setText(layout.substring(3, 4));
        bt_5.setText(layout.substring(4, 5));
        bt_6.setText(layout.substring(5, 6));
        bt_7.setText(layout.substring(6, 7));
        bt_8.setText(layout.substring(7, 8));
        bt_9.setText(layout.substring(8, 9));
        bt_0.setText(layout.substring(9, 10));

        // 获取键盘左上键的屏幕位置和大小
        int[] loc1 = new int[]{0, 0};
        int[] loc2 = new int[]{0, 0};

        // Only button "1" and the cancel button are measured. The service gets their screen
        // positions and sizes, not those of each key.
        View v1 = buttons.get("1");
        View v2 = buttons.get("cancel");

        v1.getLocationOnScreen(loc1);
        int w1 = v1.getWidth();
        int h1 = v1.getHeight();

        v2.getLocationOnScreen(loc2);
        int w2 = v2.getWidth();
        int h2 = v2.getHeight();

        // 更新PinPad
        PinPadConfig pinPadConfig = new PinPadConfig();
        pinPadConfig.keyX = loc1[0];
        pinPadConfig.keyY = loc1[1];
        pinPadConfig.keyWidth = w1;
        pinPadConfig.keyHeight = h1;
        pinPadConfig.cancelX = loc2[0];
        pinPadConfig.cancelY = loc2[1];
        pinPadConfig.cancelWidth = w2;
        pinPadConfig.cancelHeight = h2;

        pinPadConfig.pinPadNo = 0;

        pinPadConfig.keyUpAd = 0x05;
        pinPadConfig.keyDownAd = 0x03;
        keyMapLTR(layout, pinPadConfig);

        try {
            // A failure is printed and rethrown; the button labels already show the new layout.
            pinPadOptV2.importPinPadData(pinPadConfig);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("importPinPadData failed", e);
        }
    }

    public static PinPadCallback getPinPadCallback(OnlinePinEntryHandler handler) {
        return handler.pinPadCallback;
    }

    /**
     * Delegates to the inherited timeout handling, so an interruption is treated the same way as a
     * timeout.
     */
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

    @Override
    public int getPinScreenId() {
        return 149;
    }

    /**
     * Returns 0 once entry has started, and the PIN arrives later via the listener. handlePinEntry
     * logs its own failures and rethrows them, so these catches see them too.
     */
    @Override
    public int startOnlinePinEntry(String panBlock, byte[] panTrack) throws CryptoDeviceException {
        try {
            preparation(panTrack);
            handlePinEntry(panBlock);
        } catch (CryptoDeviceException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException((CryptoDeviceErrors) e.getErrorCode());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "input online pin error " + Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
        return 0;
    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // The buttons are cleared before the cancel call, so they are cleared even when
        // cancelInputPin throws.
        clearButtons();
        try {
            this.pinPadOptV2.cancelInputPin();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }
}
