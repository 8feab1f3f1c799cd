/*
 * Drives an on-screen online PIN entry on the pinpad device and turns the device's results into
 * flags and callbacks. startOnlinePinEntry runs the inherited preparation with the given key and
 * applies the device display settings. It then blocks until the inherited button check passes,
 * posts handlePinEntry to the main looper, and returns 0 without waiting for the PIN.
 * handlePinEntry copies the screen bounds of the UI buttons into a LayoutRects, relabels the digit
 * buttons from the device's reply, picks the algorithm and key slot, and starts verifyPinBlock.
 * The listener records the outcome in the inherited flags and currentPinBlock while holding the
 * inherited LOCK, and reports it to the registered PinPadCallback.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import app.log.Logger;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import pinpad.CipherAlgorithm;
import pinpad.CipherModeOwf;
import pinpad.KeypadLayout;
import pinpad.KeypadView;
import pinpad.LayoutRects;
import pinpad.PinBlockFormat;
import pinpad.PinInputListener2;
import pinpad.PinpadDevice;
import pinpad.Visibility;

import app.util.HexUtil;

public class OnlinePinEntryHandler extends AbstractPinEntryHandler
{
    private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();
    private final int pinBlockLength = 8;
    private final PinpadDevice pinPad;
    private final DUKPTOperator dukptOperator;
    /**
     * Set by setPinPadCallback and read through getPinPadCallback. It stays null until set, so the
     * listener checks it for null before calling it.
     */
    private PinPadCallback pinPadCallback;

    public OnlinePinEntryHandler(PinpadDevice pinPad, BaseKeyManager baseKeyManager, DUKPTOperator dukptOperator)
    {
        super(null, baseKeyManager);
        this.pinPad = pinPad;
        this.dukptOperator = dukptOperator;
    }

    @Override
    public int getPinScreenId()
    {
        return 149;
    }

    @Override
    public void interruptOnlinePinEntry()
    {
        // Ending entry early is handled the same way as a timeout, by the inherited default
        // routine.
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int startOnlinePinEntry(String pan, byte[] pinEntryKey) throws CryptoDeviceException
    {
        // Order matters here. The preparation with the key comes first, then the device settings.
        // waitButtons then blocks until checkPinPadButtons(true) returns true, and the layout is
        // read from those buttons only afterwards.
        preparation(pinEntryKey);
        postPreparation();
        waitButtons();
        // View calls such as setText in setPinPadLayout must run on Android's main thread, so the
        // entry is posted there. The outcome arrives later through the listener, not through this
        // return value.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> handlePinEntry(pan));
        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException
    {
        // Clears the inherited button state. pinPadCallback is left in place for a later entry.
        clearButtons();
        pinPad.isPinComplete();
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock)
    {
        return super.defaultOnlinePinEntered(pinBlock);
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback)
    {
        this.pinPadCallback = pinPadCallback;
    }

    private void handlePinEntry(String pan)
    {
        // Runs on the main thread as posted by startOnlinePinEntry. The button layout is sent to
        // the device before the algorithm is chosen and entry starts.
        setPinPadLayout();
        byte[] panBytes = HexUtil.hexStringToBytes(pan);
        int[] freekey = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
        int pinSlot;
        // 根据是否使用DUKPT采用不同的算法和槽号
        if (dukptOperator.isEnableDUKPT())
        {
            // 如果是使用DUKPT密钥操作，则使用DUKPT算法
            pinPad.setAlgorithm(CipherAlgorithm.DUKPT);
            pinSlot = 6;
        }
        else
        {
            pinPad.setAlgorithm(CipherAlgorithm.DES);
            // Slot 1 is also the slot SPINKeyOperationHandler.saveKey writes its PIN key into.
            pinSlot = 1;
        }

        // Results come back through the listener below, not through this call.
        pinPad.verifyPinBlock(freekey, 60, panBytes, pinSlot, PinBlockFormat.ISO9564FMT1, new PinInputListener2()
        {
            @Override
            public void onInputResult(int value, byte[] pinBlock)
            {
                // Holding LOCK keeps the flag and pin block writes together. The finally block
                // releases it on every path, including the early returns.
                LOCK.lock();
                try
                {
                    // -7009 超时，-7004 取消，0 输入完成，其他为错误
                    if (value == -7009)
                    {
                        // On timeout the flag is set and onOkPressed is signalled. Control then
                        // falls through to the pin block check below.
                        isPinTimeout = true;
                        PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                        if (pinPadCallback != null)
                            pinPadCallback.onOkPressed();
                    }
                    else if (value == -7004)
                    {
                        isPinCancelled = true;
                        PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                        if (pinPadCallback != null)
                            pinPadCallback.onCancelPressed();
                        // Cancel returns before the pin block check, so currentPinBlock keeps
                        // whatever value it held before.
                        return;
                    }
                    else if (value == 0)
                    {
                        // Success sets isPinEntered and then reaches the pin block check.
                        isPinEntered = true;
                        PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                        if (pinPadCallback != null)
                            pinPadCallback.onOkPressed();
                    }
                    else
                    {
                        isPinError = true;
                        PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                        if (pinPadCallback != null)
                            pinPadCallback.onOkPressed();
                        // Any other code, for example -7001, sets isPinError, signals onOkPressed
                        // and returns without storing a pin block.
                        return;
                    }
                    //保存密码
                    if (pinBlock != null && pinBlock.length == 8)
                    {
                        // Only a non-null 8-byte block is kept. A null block or one of another
                        // length leaves currentPinBlock unchanged, even when the success or
                        // timeout flag was set. The array is stored by reference.
                        currentPinBlock = pinBlock;
                    }
                }
                finally
                {
                    // 释放锁
                    LOCK.unlock();
                }
            }

            @Override
            public void onSendKey(byte keyCode)
            {
                // Key events do not take LOCK and only forward to the callback. They are dropped
                // while no callback is registered.
                PinPadCallback pinPadCallback = getPinPadCallback(OnlinePinEntryHandler.this);
                if (pinPadCallback != null)
                {
                    // keyCode 42 is reported as a digit press and 0xFE as a clear press; other
                    // codes are ignored. The (byte) cast is needed because 0xFE is 254 as an int,
                    // while a byte keyCode holding that pattern is -2.
                    if (keyCode == 42)
                        pinPadCallback.onNumPressed();
                    if (keyCode == (byte) 0xFE)
                        getPinPadCallback(OnlinePinEntryHandler.this).onClearPressed();
                }
            }
        });
    }

    private void postPreparation()
    {
        // Called once per entry after preparation. The algorithm itself is set later, in
        // handlePinEntry.
        pinPad.setBlockMode(CipherModeOwf.ECB);
        pinPad.setDisplayView(KeypadView.DEFAULT);
        pinPad.setKeypadLayout(KeypadLayout.FIXED);
        pinPad.setDisplayVisibility(Visibility.VISIBLE);
    }

    private void setPinPadLayout()
    {
        // Each button's bounds come from its screen position plus its size. The buttons map must
        // hold Views under the keys "0" to "9", "back", "enter" and "cancel"; otherwise get
        // returns null and the next call throws a NullPointerException.
        LayoutRects layout = new LayoutRects(0);
        int loc[] = new int[2];
        // loc is reused for every button and overwritten by each getLocationOnScreen call.
        // Example: a button at (100, 400) that is 80 wide and 60 high gives left 100, top 400,
        // right 180, bottom 460.
        buttons.get("1").getLocationOnScreen(loc);
        Rect rectKeyboard = new Rect();
        rectKeyboard.left = loc[0];
        rectKeyboard.top = loc[1];
        rectKeyboard.right = rectKeyboard.left + buttons.get("1").getWidth();
        rectKeyboard.bottom = rectKeyboard.top + buttons.get("1").getHeight();
        // Each rectangle goes into the LayoutRects field for the same key, whatever its local
        // variable is called.
        layout.key1Rect = rectKeyboard;

        buttons.get("2").getLocationOnScreen(loc);
        Rect rectDisplay = new Rect();
        rectDisplay.left = loc[0];
        rectDisplay.top = loc[1];
        rectDisplay.right = rectDisplay.left + buttons.get("2").getWidth();
        rectDisplay.bottom = rectDisplay.top + buttons.get("2").getHeight();
        layout.key2Rect = rectDisplay;

        buttons.get("3").getLocationOnScreen(loc);
        Rect rectPrompt = new Rect();
        rectPrompt.left = loc[0];
        rectPrompt.top = loc[1];
        rectPrompt.right = rectPrompt.left + buttons.get("3").getWidth();
        rectPrompt.bottom = rectPrompt.top + buttons.get("3").getHeight();
        layout.key3Rect = rectPrompt;

        buttons.get("4").getLocationOnScreen(loc);
        Rect rectOk = new Rect();
        rectOk.left = loc[0];
        rectOk.top = loc[1];
        rectOk.right = rectOk.left + buttons.get("4").getWidth();
        rectOk.bottom = rectOk.top + buttons.get("4").getHeight();
        layout.key4Rect = rectOk;

        buttons.get("5").getLocationOnScreen(loc);
        Rect rectClear = new Rect();
        rectClear.left = loc[0];
        rectClear.top = loc[1];
        rectClear.right = rectClear.left + buttons.get("5").getWidth();
        rectClear.bottom = rectClear.top + buttons.get("5").getHeight();
        layout.key5Rect = rectClear;

        buttons.get("6").getLocationOnScreen(loc);
        Rect rectCancel = new Rect();
        rectCancel.left = loc[0];
        rectCancel.top = loc[1];
        rectCancel.right = rectCancel.left + buttons.get("6").getWidth();
        rectCancel.bottom = rectCancel.top + buttons.get("6").getHeight();
        layout.key6Rect = rectCancel;

        buttons.get("7").getLocationOnScreen(loc);
        Rect rectReturn = new Rect();
        rectReturn.left = loc[0];
        rectReturn.top = loc[1];
        rectReturn.right = rectReturn.left + buttons.get("7").getWidth();
        rectReturn.bottom = rectReturn.top + buttons.get("7").getHeight();
        layout.key7Rect = rectReturn;

        buttons.get("8").getLocationOnScreen(loc);
        Rect rectBackSpace = new Rect();
        rectBackSpace.left = loc[0];
        rectBackSpace.top = loc[1];
        rectBackSpace.right = rectBackSpace.left + buttons.get("8").getWidth();
        rectBackSpace.bottom = rectBackSpace.top + buttons.get("8").getHeight();
        layout.key8Rect = rectBackSpace;

        buttons.get("9").getLocationOnScreen(loc);
        Rect rectHelp = new Rect();
        rectHelp.left = loc[0];
        rectHelp.top = loc[1];
        rectHelp.right = rectHelp.left + buttons.get("9").getWidth();
        rectHelp.bottom = rectHelp.top + buttons.get("9").getHeight();
        layout.key9Rect = rectHelp;

        buttons.get("0").getLocationOnScreen(loc);
        Rect rectVoiceConfirm = new Rect();
        rectVoiceConfirm.left = loc[0];
        rectVoiceConfirm.top = loc[1];
        rectVoiceConfirm.right = rectVoiceConfirm.left + buttons.get("0").getWidth();
        rectVoiceConfirm.bottom = rectVoiceConfirm.top + buttons.get("0").getHeight();
        layout.key0Rect = rectVoiceConfirm;

        buttons.get("back").getLocationOnScreen(loc);
        Rect rectHotKey = new Rect();
        rectHotKey.left = loc[0];
        rectHotKey.top = loc[1];
        rectHotKey.right = rectHotKey.left + buttons.get("back").getWidth();
        rectHotKey.bottom = rectHotKey.top + buttons.get("back").getHeight();
        layout.backRect = rectHotKey;

        buttons.get("enter").getLocationOnScreen(loc);
        Rect rectRemark = new Rect();
        rectRemark.left = loc[0];
        rectRemark.top = loc[1];
        rectRemark.right = rectRemark.left + buttons.get("enter").getWidth();
        rectRemark.bottom = rectRemark.top + buttons.get("enter").getHeight();
        layout.enterRect = rectRemark;

        buttons.get("cancel").getLocationOnScreen(loc);
        Rect rectOldPin = new Rect();
        rectOldPin.left = loc[0];
        rectOldPin.top = loc[1];
        rectOldPin.right = rectOldPin.left + buttons.get("cancel").getWidth();
        rectOldPin.bottom = rectOldPin.top + buttons.get("cancel").getHeight();
        layout.cancelRect = rectOldPin;

        // The code reads entry i of the reply as the label for button "i", so the array needs at
        // least 10 entries. String.valueOf on a byte gives its decimal value, so panel[1] = 7
        // makes button "1" show "7". A null reply leaves the labels unchanged, and the ten digit
        // views must be Buttons for the casts.
        byte[] panel = pinPad.getKeypadLayout(layout);
        if (panel != null)
        {
            ((Button) buttons.get("1")).setText(String.valueOf(panel[1]));
            ((Button) buttons.get("2")).setText(String.valueOf(panel[2]));
            ((Button) buttons.get("3")).setText(String.valueOf(panel[3]));
            ((Button) buttons.get("4")).setText(String.valueOf(panel[4]));
            ((Button) buttons.get("5")).setText(String.valueOf(panel[5]));
            ((Button) buttons.get("6")).setText(String.valueOf(panel[6]));
            ((Button) buttons.get("7")).setText(String.valueOf(panel[7]));
            ((Button) buttons.get("8")).setText(String.valueOf(panel[8]));
            ((Button) buttons.get("9")).setText(String.valueOf(panel[9]));
            ((Button) buttons.get("0")).setText(String.valueOf(panel[0]));
        }
    }

    private void waitButtons()
    {
        // Polls every 50 ms with no upper limit, blocking the calling thread until
        // checkPinPadButtons(true) returns true.
        while (!checkPinPadButtons(true))
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                // On interrupt, the interrupt flag is restored before the failure is raised as an
                // unchecked RuntimeException. startOnlinePinEntry then ends without posting
                // handlePinEntry.
                Logger.getInstance().error(TAG, "InterruptedException = " + Log.getStackTraceString(e));
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for condition", e);
            }
        }
    }

    /**
     * Static accessor the anonymous listener uses to read the callback field of the given handler.
     * It returns null until setPinPadCallback has been called.
     */
    public static PinPadCallback getPinPadCallback(OnlinePinEntryHandler onlinePinEntryHandler)
    {
        return onlinePinEntryHandler.pinPadCallback;
    }
}
