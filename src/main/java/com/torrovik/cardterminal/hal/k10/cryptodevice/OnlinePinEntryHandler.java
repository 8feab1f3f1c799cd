/*
 * Runs an online PIN entry on the pin pad, relays each key event to a PinPadCallback, and records
 * the outcome in inherited fields. startOnlinePinEntry first calls the base preparation. It then
 * posts work to the main looper that builds a PinRequest for the PAN and starts startPinRead with
 * an anonymous callback, and it returns 0 before any PIN is read. That callback maps length
 * changes to digit or back presses, maps error and cancel to a cancel press, and maps success to
 * an OK press after storing the PIN block. setPinPadCallback must be called before entry starts,
 * because every callback event dereferences pinPadCallback directly.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.PinPadPinCallback;
import com.pos.sdk.pinpad.PinPadServiceClient;
import com.pos.sdk.pinpad.PinRequest;

import text.MessageFormatter;

import java.util.Locale;

import app.codec4.HexUtil;
import app.log.Logger;

/**
 * Implementation of an online PIN entry process.
 */

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {
    private static final String TAG = "OnlinePinEntryHandler";
    /**
     * Null until setPinPadCallback is called, and every pin pad event calls into it.
     */
    private PinPadCallback pinPadCallback;
    private final PinPadServiceClient pinPad;


    public OnlinePinEntryHandler(PinPadServiceClient pinPad, BaseKeyManager keyManager) {
        super(null, keyManager);

        this.pinPad = pinPad;
    }


    @Override
    public void interruptOnlinePinEntry() {
        // Treats an interrupt exactly like a timeout by delegating to the base class's timeout
        // handling.
        this.defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        return this.defaultOnlinePinEntered(pinBlock);
    }

    @Override
    public int startOnlinePinEntry(final String pan, byte[] pinBlock) throws CryptoDeviceException {
        // Runs on the caller's thread before anything is posted, so the base state for this entry
        // is in place before the pin pad can report events.
        this.preparation(pinBlock);

        // A new Handler on the main looper. The request is built and the read is started there, so
        // this method does not wait for the PIN and always returns 0.
        Handler mHandler = new Handler(Looper.getMainLooper());

        mHandler.post(() -> {
            final PinRequest request = createPinPadInfo(pan);
            handlePinEntry(request);
        });

        return 0;
    }

    @Override
    public void stopOnlinePinEntry() {

        // Clears the base class's buttons first and then the pin pad's keys.
        this.clearButtons();
        pinPad.clearKeys();
    }

    private PinRequest createPinPadInfo(String pan) {
        // Every setting below is a fixed value, so only the PAN varies from one request to the
        // next.
        PinRequest.Builder builder = PinRequest.builder(pan);
        builder.setOffset(0);
        builder.setVerify(false);
        builder.setSilent(false);
        builder.setCount(4);
        builder.setIndex(12);
        builder.setRetry(60);
        builder.setEnabled(true);
        builder.setFlag(true);
        builder.setRandom(true);

        return builder.build();
    }

    @Override
    public int getPinScreenId() {
        return 151;
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @SuppressLint("HandlerLeak")
    private final Handler PIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    };

    private void handlePinEntry(final PinRequest request) {

        // A new callback object is created for each read, so pinSize starts again for every entry.
        pinPad.startPinRead(request, new PinPadPinCallback.Stub() {

            // Holds the length seen at the previous onReadingPin. It starts at 0, so the first
            // digit counts as a number press.
            private int pinSize = 0;

            // Runs without LOCK, unlike cancel and success. It marks the entry as cancelled and
            // reports a cancel press.
            @Override
            public void onError(int code, String message) {
                String errorMessage = "onError = " + code + " " + message;
                String uiMessage = "Read PIN input error, error code" + code + " " + message;

                Logger.getInstance().info(getTag(), errorMessage);
                PIN_HANDLER.obtainMessage(0, uiMessage).sendToTarget();

                OnlinePinEntryHandler.this.isPinCancelled = true;

                pinPadCallback.onCancelPressed();
            }

            @Override
            public void onReadPinCancel() {
                // Holding LOCK keeps the flag update and the callback call of a cancel from
                // interleaving with a success.
                LOCK.lock();

                String logMessage = "onReadPinCancel";
                String uiMessage = "You canceled the PIN entry";

                Logger.getInstance().info(getTag(), logMessage);
                PIN_HANDLER.obtainMessage(0, uiMessage).sendToTarget();

                OnlinePinEntryHandler.this.isPinCancelled = true;

                pinPadCallback.onCancelPressed();

                LOCK.unlock();
            }

            @Override
            public void onReadPinSuccess(byte[] pinBlock) {
                LOCK.lock();

                // A null block produces fixed text in place of hex, and that null block is still
                // stored and marked as entered below.
                String hexPinBlock = (null == pinBlock ? ",You entered null password" : ",PIN is" + HexUtil.bytesToHex(pinBlock));
                String logMessage = "onReadPinSuccess";
                String uiMessage = MessageFormatter.format("PIN entered successfully", hexPinBlock);

                Logger.getInstance().info(getTag(), logMessage);
                PIN_HANDLER.obtainMessage(0, uiMessage).sendToTarget();

                // The block and the flag are set before onOkPressed, so the callback already sees
                // both.
                OnlinePinEntryHandler.this.currentPinBlock = pinBlock;
                OnlinePinEntryHandler.this.isPinEntered = true;

                pinPadCallback.onOkPressed();

                LOCK.unlock();
            }

            @Override
            public void onReadingPin(int length, String message) {
                String logMessage = "onReadingPin = " + length + " " + message;
                // The text is getStar(length) followed by the length, so length 4 gives getStar(4)
                // then " 4 ".
                String uiMessage = getStar(length) + (String.format(Locale.getDefault(), " %d ", length));

                Logger.getInstance().info(getTag(), logMessage);
                PIN_HANDLER.obtainMessage(0, uiMessage).sendToTarget();

                // Compares against the previous length. Growing from 3 to 4 reports a digit, while
                // dropping from 4 to 3, or staying equal, reports a back press.
                if (length > pinSize) {
                    pinPadCallback.onNumPressed();
                } else {
                    pinPadCallback.onBackPressed();
                }

                // Stored after the comparison so that the next event compares against this one.
                pinSize = length;
            }
        });
    }

    private static String getTag() {
        return TAG;
    }

}
