/*
 * Runs an online PIN entry through the pinpad service. startOnlinePinEntry runs the inherited
 * preparation, sets the pinpad mode and beep, registers a PinpadListener, then starts either a
 * DUKPT or an area-based PIN input. When the service calls onPinpadShow with the key digits, the
 * on-screen buttons are relabelled and their rectangles are sent back as the touch layout. Later
 * callbacks set currentPinBlock and the isPinEntered, isPinCancelled and isPinError flags under
 * the inherited LOCK, and pass key events to the PinPadCallback when one is set.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.tormerix.services.PinpadBinder;

import app.util.HexUtil;

import listener.PinpadListener;

import app.log.Logger;

import app.util.ByteUtil;
import app.pos.device.KeySoundPlayer;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();

    /**
     * Length of the PIN block kept in DUKPT mode, and also the number of layout bytes each key
     * rectangle takes.
     */
    private final int PIN_BLOCK_LENGTH = 8;

    private final PinpadBinder pinPad;
    private final DUKPTOperator dukptOperator;
    /**
     * Twelve key rectangles of 8 bytes each (keys 1 to 9, back, 0, enter) fill exactly these 96
     * bytes; the buffer is reused and overwritten on every onPinpadShow.
     */
    private byte[] layout = new byte[96];
    /**
     * Set through setPinPadCallback and read by the listener through getPinPadCallback; it may be
     * null, so every use checks it first.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(PinpadBinder pinPad,
                                 BaseKeyManager baseKeyManager,
                                 DUKPTOperator dukptOperator) {
        // The first superclass argument is passed as null; only the key manager is handed up.
        super(null, baseKeyManager);
        this.pinPad = pinPad;
        this.dukptOperator = dukptOperator;
    }

    /**
     * Copies the whole source array into layout starting at offset and returns the next free
     * offset, so successive calls pack the rectangles back to back.
     */
    private int addToByteArray(byte[] byteArray, byte[] layout, int offset) {
        System.arraycopy(byteArray, 0, layout, offset, byteArray.length);
        return offset + byteArray.length;
    }

    /**
     * Builds an 8-byte rectangle from the view's on-screen position and size, keeping bytes 2 and
     * 3 of the array ByteUtil.intToBytes returns for each of left, top, right and bottom. For
     * example, a button at (100, 400) that is 120 wide and 80 high gives left 100, top 400, right
     * 220, bottom 480.
     */
    private byte[] getWidgetPosition(View widget) {
        int left;
        int top;
        int right;
        int bottom;
        int[] location = new int[2];
        widget.getLocationOnScreen(location);

        left = location[0];
        top = location[1];
        right = left + widget.getWidth();
        bottom = location[1] + widget.getHeight();

        final byte[] leftParam = ByteUtil.intToBytes(left);
        final byte[] topParam = ByteUtil.intToBytes(top);
        final byte[] rightParam = ByteUtil.intToBytes(right);
        final byte[] bottomParam = ByteUtil.intToBytes(bottom);

        return new byte[]{leftParam[2], leftParam[3], topParam[2], topParam[3],
                rightParam[2], rightParam[3], bottomParam[2], bottomParam[3]};
    }

    /**
     * The random values arrive as ASCII digits, so subtracting 0x30 gives the label; '7' (0x37)
     * becomes 7. Index 9 is skipped because slot 9 belongs to the back key, and index 10 labels
     * the "0" button.
     */
    private void initPinpadLayout(final byte[] keyboardRandomValues) {

        ((Button) buttons.get("1")).setText(String.valueOf((keyboardRandomValues[0] - (byte) 0x30)));
        ((Button) buttons.get("2")).setText(String.valueOf((keyboardRandomValues[1] - (byte) 0x30)));
        ((Button) buttons.get("3")).setText(String.valueOf((keyboardRandomValues[2] - (byte) 0x30)));
        ((Button) buttons.get("4")).setText(String.valueOf((keyboardRandomValues[3] - (byte) 0x30)));
        ((Button) buttons.get("5")).setText(String.valueOf((keyboardRandomValues[4] - (byte) 0x30)));
        ((Button) buttons.get("6")).setText(String.valueOf((keyboardRandomValues[5] - (byte) 0x30)));
        ((Button) buttons.get("7")).setText(String.valueOf((keyboardRandomValues[6] - (byte) 0x30)));
        ((Button) buttons.get("8")).setText(String.valueOf((keyboardRandomValues[7] - (byte) 0x30)));
        ((Button) buttons.get("9")).setText(String.valueOf((keyboardRandomValues[8] - (byte) 0x30)));
        ((Button) buttons.get("0")).setText(String.valueOf((keyboardRandomValues[10] - (byte) 0x30)));

        // collect the screen rectangle of every key into the layout buffer
        int position = 0;
        // The order of these calls fixes each key's slot in the layout, and it matches the order
        // of the random values: 1 to 9, back, 0, enter.
        position = addToByteArray(getWidgetPosition(buttons.get("1")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("2")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("3")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("4")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("5")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("6")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("7")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("8")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("9")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("back")), layout, position);
        position = addToByteArray(getWidgetPosition(buttons.get("0")), layout, position);
        addToByteArray(getWidgetPosition(buttons.get("enter")), layout, position);
        try {
            // A failure here is only logged, so PIN entry goes on with whatever layout the service
            // already has.
            pinPad.setPinpadLayout(layout);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    private void postPreparation() throws Exception {

        // The mode and beep must be set before the input call in handlePinEntry, which is why
        // startOnlinePinEntry calls this before it.
        pinPad.setPinpadMode(0);
        pinPad.setPinpadBeep(true);
    }

    private void handlePinEntry(final String pan) throws Exception {

        // The listener must be registered before the input call below, or the service would have
        // nowhere to send its show, input and confirm callbacks.
        pinPad.setOnPinInputListener(new PinpadListener() {

            @Override
            public void onConfirm(byte[] pinBlock, boolean isNonPin) {

                LOCK.lock();
                try {
                    KeySoundPlayer.getInstance().play();
                    isPinEntered = false;
                    // Starts pessimistic: the flags only switch to success when a block of the
                    // expected shape is found; otherwise currentPinBlock keeps its previous value.
                    isPinError = true;

                    if (pinBlock != null) {
                        if (getDukptOperator(OnlinePinEntryHandler.this).isEnableDUKPT()) {
                            // In DUKPT mode the first byte is skipped and the next 8 are kept; for
                            // example, a 9-byte block gives bytes 1 to 8.
                            if (pinBlock.length > PIN_BLOCK_LENGTH) {
                                currentPinBlock = new byte[PIN_BLOCK_LENGTH];
                                System.arraycopy(pinBlock, 1, currentPinBlock, 0, PIN_BLOCK_LENGTH);
                                isPinEntered = true;
                                isPinError = false;
                            }
                        } else {
                            // Otherwise the block is read as 16 ASCII hex characters and turned
                            // into 8 bytes.
                            if (pinBlock.length == 16) {
                                final String encryptedPinStr = new String(pinBlock);
                                currentPinBlock = HexUtil.hexToBytes(encryptedPinStr);
                                isPinEntered = true;
                                isPinError = false;
                            }
                        }
                    }

                    PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                    if (pinPadCallback != null) {
                        pinPadCallback.onOkPressed();
                    }
                    // The OK callback runs before isPinCancelled is cleared, both still under the
                    // lock.
                    isPinCancelled = false;

                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onCancel() {

                LOCK.lock();
                try {
                    // The block is cleared before the callback runs, but the flags are only
                    // updated after it returns.
                    currentPinBlock = null;

                    PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                    if (pinPadCallback != null) {
                        pinPadCallback.onCancelPressed();
                    }
                    isPinEntered = false;
                    isPinCancelled = true;
                    isPinError = false;

                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onError(int errorCode) {

                LOCK.lock();
                try {
                    currentPinBlock = null;
                    isPinEntered = false;
                    isPinCancelled = false;
                    // The service error code is not stored; callers only see isPinError.
                    isPinError = true;

                } finally {
                    LOCK.unlock();
                }
            }

            @Override
            public void onInput(int pinCharCount, int keyCode) {
                // Runs without taking LOCK, since it touches no shared flags. A count of 0 is
                // reported as a clear, and any other count as a digit press.
                PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                if (pinPadCallback != null) {
                    if (pinCharCount == 0) {
                        pinPadCallback.onClearPressed();
                    } else {
                        pinPadCallback.onNumPressed();
                    }
                }
            }

            @Override
            public void onPinpadShow(byte[] keyboardRandomValues) {

                applyPinpadLayout(OnlinePinEntryHandler.this, keyboardRandomValues);
            }
        });

        // These bytes are passed unchanged to whichever input call is made below.
        byte[] cardConfig = new byte[]{
                0x04, 0x05, 0x06, 0x07, 0x08,
                0x09, 0x0A, 0x0B, 0x0C
        };
        // Blocks the calling thread, checking every 50 ms, until checkPinPadButtons(false) returns
        // true, so the input only starts once that check passes.
        while (!checkPinPadButtons(false)) {
            Thread.sleep(50);
        }
        // Chooses between the DUKPT input and the area-based input using the same DUKPT flag that
        // onConfirm checks later when it parses the block.
        if (dukptOperator.isEnableDUKPT()) {
            pinPad.inputOnlinePinDukpt(1, 0,
                        60, pan, cardConfig);
        } else {
            pinPad.inputOnlinePinByArea(2,
                    3, pan, cardConfig);
        }
    }

    @Override
    public int getPinScreenId() {
        return 147;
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
     * Static accessors that let the anonymous listener read private state through an explicit
     * handler argument.
     */
    public static PinPadCallback getPinPadCallback(OnlinePinEntryHandler onlinePinEntryHandler) {

        return onlinePinEntryHandler.pinPadCallback;
    }

    public static DUKPTOperator getDukptOperator(OnlinePinEntryHandler onlinePinEntryHandler) {

        return onlinePinEntryHandler.dukptOperator;
    }

    public static void applyPinpadLayout(OnlinePinEntryHandler onlinePinEntryHandler,
                                         final byte[] keyboardRandomValues) {

        onlinePinEntryHandler.initPinpadLayout(keyboardRandomValues);
    }

    @Override
    public int startOnlinePinEntry(String amount, byte[] transactionFields) throws CryptoDeviceException {

        try {
            // Order matters: preparation, then mode and beep, then listener and input. Returning 0
            // only means the input was started; the PIN result comes later through the listener
            // flags.
            preparation(transactionFields);
            postPreparation();
            handlePinEntry(amount);
        } catch (CryptoDeviceException cde) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(cde));
            // Rethrown with the same error code; the cause is not attached, so the logged stack
            // trace is the only record of it.
            throw new CryptoDeviceException((CryptoDeviceErrors) cde.getErrorCode());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "input online pin error "
                    + Log.getStackTraceString(e));
            // Any other failure, including an interrupt while waiting for the buttons, is reported
            // as INPUT_ONLINE_PIN.
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }

        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        // Clears the buttons before closing the pinpad.
        clearButtons();
        pinPad.ClosePinpad();
    }
}
