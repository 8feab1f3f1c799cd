/*
 * Runs on-line PIN entry through the pinpad service. startOnlinePinEntry runs the inherited
 * preparation step and gets a Context from StateRouter. inputOnlinePin then sets a timeout,
 * allowed keys and a display Bundle, and starts input with an anonymous callback. The callback
 * passes each PIN block to the EMV handler. Under LOCK it sets the status flags from the result
 * code, stores an 8-byte block on OK and notifies the PinPadCallback. setTransactionAmount and
 * setPinPadCallback must run before input starts, because setPinBundle and the callbacks read
 * those fields when input begins and when events arrive.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.morefun.DeviceHelper;
import com.morefun.yapi.device.pinpad.k_2;
import com.morefun.yapi.device.pinpad.m_2;
import com.sdk.common.logics.common.staterouter.StateRouter;

import androidx.annotation.NonNull;

import java.util.Arrays;

import app.log.Logger;

/**
 * The OnlinePinEntryHandler class implements the interface on-line PIN
 * entering.
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler
{
    private static volatile OnlinePinEntryHandler ourInstance;

    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();

    /**
     * Matched by substring, so any model string containing "H9PRO", such as "H9PRO-X", counts as
     * having a physical keyboard.
     */
    private final String[] modelsWithPhysicalKeyboard = new String[] {
            "H9PRO"
    };

    /**
     * Fixed at construction; it selects the screen id, the keyboard flag in the bundle and whether
     * a layout id is sent.
     */
    private final Boolean modelHasPhysicalKeyboard;
    /**
     * onInputResult stores only a block of exactly this length; any other length leaves
     * currentPinBlock unchanged.
     */
    private final int pinBlockLength = 8;
    private final m_2 pinPad;

    /**
     * Read by the pad callbacks through getPinPadCallback; while it is null, key events are
     * ignored and an OK result notifies no one.
     */
    private PinPadCallback pinPadCallback;
    private String transactionAmount = "";

    public OnlinePinEntryHandler(
            m_2 pinPad,
            BaseKeyManager keyManager,
            String terminalModel
    ) {
        super(null, keyManager);

        this.pinPad = pinPad;

        // terminalModel must be non-null, since checkForPhysicalKeyboard calls contains on it.
        modelHasPhysicalKeyboard = checkForPhysicalKeyboard(terminalModel);
    }

    /**
     * Returns true at the first listed model found anywhere in terminalModel, and false when none
     * is found.
     */
    private boolean checkForPhysicalKeyboard(String terminalModel)
    {
        for(String s : modelsWithPhysicalKeyboard)
        {
            if(terminalModel.contains(s))
                return true;
        }
        return false;
    }

    /**
     * Returns the singleton instance of {@link OnlinePinEntryHandler} class.
     *
     * @param pinPad        instance of {@link m_2} class
     * @param keyManager    instance of {@link BaseKeyManager}
     * @param terminalModel String name of terminal model to check for physical keyboard
     * @return singleton instance of {@link OnlinePinEntryHandler} class
     */
    public static OnlinePinEntryHandler getInstance(
            m_2 pinPad,
            BaseKeyManager keyManager,
            String terminalModel
    ) {
        // Double-checked locking on the volatile field; once an instance exists, the arguments of
        // later calls are ignored.
        if (ourInstance == null)
        {
            synchronized (instanceLock)
            {
                if (ourInstance == null)
                {
                    ourInstance = new OnlinePinEntryHandler(pinPad, keyManager, terminalModel);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Interrupts waiting for on-line PIN entering from the user.
     */
    @Override
    public void interruptOnlinePinEntry()
    {
        defaultOnlinePinEntryTimeout();
    }

    /**
     * Handles an entered on-line PIN block.
     *
     * @param encryptedPinBlock encrypted PIN block
     * @return result of operation
     */
    @Override
    public int onlinePinEntered(byte[] encryptedPinBlock)
    {
        return defaultOnlinePinEntered(encryptedPinBlock);
    }

    @Override
    public int getPinScreenId()
    {
        // Keyboard models get screen id 147 and all other models get 104.
        if(modelHasPhysicalKeyboard)
            return 147;
        else
            return 104;
    }

    /**
     * Sets a callback for input PIN listener.
     *
     * @param callback implementation of {@link PinPadCallback} interaction
     *                 callback to notify about pressing one of the pin pad
     *                 buttons
     */
    @Override
    public void setPinPadCallback(PinPadCallback callback)
    {
        pinPadCallback = callback;
    }

    /**
     * Sets transaction amount. To be displayed on the screen
     *
     * @param currentTrxAmount formatted amount to show
     */
    @Override
    public void setTransactionAmount(String currentTrxAmount)
    {
        Logger.getInstance().verbose(TAG, "setTransactionAmount: " +
                currentTrxAmount);

        // For "12345", offset is 3 and the prefix "123." is built; the offset goes to
        // SubstringAppender.appendSubstring for the rest. A value shorter than two characters, or
        // null, is stored unchanged, and null is shown on screen as "Сумма: null".
        if(currentTrxAmount != null && currentTrxAmount.length() >= 2)
        {
            String affix = ".";
            int offset = currentTrxAmount.length() - 2;
            transactionAmount = SubstringAppender.appendSubstring(currentTrxAmount, offset, new StringBuilder(
                    currentTrxAmount.substring(0, offset)).append(affix));
        } else
            transactionAmount = currentTrxAmount;
    }

    /**
     * Begins waiting for on-line PIN entering from the user.
     *
     * @param amount string whose bytes are passed to the PIN pad with the
     *               input request
     * @param plainCardNumberData bytes passed to the preparation step
     * @return result of operation
     */
    @Override
    public int startOnlinePinEntry(String amount, byte[] plainCardNumberData)
            throws CryptoDeviceException
    {
        // Preparation runs before the pad is touched, so an exception it throws stops the entry
        // before input starts.
        preparation(plainCardNumberData);

        Context ctx = StateRouter.getInstance().getGlobalManager().getStore().getContext();

        // The listener forwards every block to setTerminalInfo and ignores a RemoteException from
        // that call.
        inputOnlinePin(ctx, amount, encryptedPinBlock -> {
            try {
                DeviceHelper.getEmvHandler(ctx).setTerminalInfo(encryptedPinBlock);
            } catch (RemoteException ignore) {}
        });
        // Always returns 0; the outcome of the entry is reported through the flags set in the
        // callback.
        return 0;
    }

    /**
     * Stops waiting for on-line PIN entering from the user.
     *
     * @throws CryptoDeviceException on error of operation
     */
    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException
    {
        // Clears the buttons first, then cancels input on the pinPad field, not on the pad from
        // DeviceHelper; a RemoteException becomes INPUT_ONLINE_PIN.
        clearButtons();
        try {
            pinPad.k();
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    //starts for online pin input via yapi
    private void inputOnlinePin(Context context, String amount, OnInputPinListener listener)
            throws CryptoDeviceException
    {

        // The amount string's bytes, in the platform default charset, are what O5 receives as its
        // block argument.
        byte[] panBlock = amount.getBytes();
        Bundle param = setPinBundle();

        try {
            DeviceHelper.getPinpad(context).Xg(30); //input pin timeout

            int[] allowedKeys = new int[2];
            allowedKeys[0] = 4;
            allowedKeys[1] = 6;
            DeviceHelper.getPinpad(context).O2(allowedKeys);

            // Input uses the display bundle built at this moment, so a later setTransactionAmount
            // does not change the screen already shown.
            DeviceHelper.getPinpad(context).O5(param, panBlock, 0x02, 0x00, new k_2.b_2() {
                @Override
                public void onInputResult(int result, byte[] pinBlock, String s) {
                    // Runs before the result switch and outside LOCK, so cancel, timeout and error
                    // results also forward their block, which may be null.
                    listener.onInputPin(pinBlock);
                    Logger.getInstance().verbose(TAG, "onInputResult " + result
                            + " " + Arrays.toString(pinBlock) + " " + s);
                    try {
                        LOCK.lock();
                        // Each result code leaves exactly one flag true. Only 0 falls through to
                        // store the block and notify the callback; the other cases return, and
                        // finally still releases LOCK.
                        switch(result)
                        {
                            case 0 : //Ok Pressed
                                isPinError = false;
                                isPinCancelled = false;
                                isPinEntered = true;
                                isPinTimeout = false;
                                break;

                            case -7006 : //Cancel Pressed
                                isPinError = false;
                                isPinCancelled = true;
                                isPinEntered = false;
                                isPinTimeout = false;
                                return;

                            case -7015 : //Timeout
                                isPinError = false;
                                isPinCancelled = false;
                                isPinEntered = false;
                                isPinTimeout = true;
                                return;

                            default: //Error
                                isPinError = true;
                                isPinCancelled = false;
                                isPinEntered = false;
                                isPinTimeout = false;
                                return;
                        }

                        // An 8-byte block replaces currentPinBlock; a null or 16-byte block keeps
                        // the previous value.
                        if(pinBlock != null && pinBlock.length == pinBlockLength)
                        {
                            currentPinBlock = pinBlock;
                        }

                        // This local callback hides the field; if no callback is set, the OK
                        // notification is skipped.
                        PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler
                                .this);
                        if(pinPadCallback != null) {
                            pinPadCallback.onOkPressed();
                        }

                    } finally {
                        LOCK.unlock();
                    }
                }

                @Override
                public void onSendKey(byte keyCode)
                {
                    PinPadCallback pinPadCallback = getPinPadCallback(
                            OnlinePinEntryHandler.this);
                    if(pinPadCallback != null)
                    {
                        Logger.getInstance().verbose(TAG, "keyCode: " + keyCode);
                        // Only the four listed codes are handled; any other key code is logged and
                        // dropped.
                        switch (keyCode)
                        {
                            case 124: //OK key
                                getPinPadCallback(OnlinePinEntryHandler.this).onOkPressed();
                                break;

                            case 123: //numeric key
                                getPinPadCallback(OnlinePinEntryHandler.this).onNumPressed();
                                break;

                            case -123: //backspace key
                                getPinPadCallback(OnlinePinEntryHandler.this).onBackPressed();
                                break;

                            // Under LOCK the stored block is cleared and the cancel state is set;
                            // unlike result -7006, isPinTimeout is not changed here.
                            case -94: //cancel key
                                try {
                                    LOCK.lock();
                                    currentPinBlock = null;
                                    PinPadCallback callback = getPinPadCallback(OnlinePinEntryHandler.this);
                                    if (callback != null) {
                                        callback.onCancelPressed();
                                    }
                                    isPinEntered = false;
                                    isPinCancelled = true;
                                    isPinError = false;
                                } finally {
                                    LOCK.unlock();
                                }
                                break;
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            Logger.getInstance().verbose(TAG, "inputOnlinePin failed: " + e);
            throw new CryptoDeviceException(CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }

    @NonNull
    private Bundle setPinBundle() {
        Bundle param = new Bundle();
        //share param
        param.putBoolean("COMMON_IS_PHYSICAL_KEYBOARD", modelHasPhysicalKeyboard);
        param.putBoolean("common_new_layout", false);

        if (!modelHasPhysicalKeyboard) {
            param.putInt("common_layout_id", 4);
        }
        param.putString("COMMON_LINE3_TEXT_CONTENT", "Сумма: " + transactionAmount);
        param.putString("COMMON_LINE2_TEXT_CONTENT", "Оплата");
        param.putString("COMMON_LINE4_TEXT_CONTENT", "ВВЕДИТЕ ПИН");
        param.putInt("COMMON_LINE4_TEXT_SIZE", 24);
        param.putBoolean("common_support_KeyVoice", false);
        param.putBoolean("common_support_bypass", false);
        param.putBoolean("common_is_random", false);
        param.putBoolean("show_title_head", false);
        param.putBoolean("show_password_box", true);
        return param;
    }

    /**
     * Gets the block from every onInputResult, whatever the result code.
     */
    public interface OnInputPinListener {
        void onInputPin(byte[] pinBlock);
    }



    /**
     * Static accessor that the anonymous pad callback uses to read the current pinPadCallback of
     * the given handler.
     */
    public static PinPadCallback getPinPadCallback(OnlinePinEntryHandler onlinePinEntryHandler) {
        return onlinePinEntryHandler.pinPadCallback;
    }

    public static String getLogTag() {
        return TAG;
    }
}
