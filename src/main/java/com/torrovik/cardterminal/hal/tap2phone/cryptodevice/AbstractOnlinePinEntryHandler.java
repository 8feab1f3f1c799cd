/*
 * Collects a PIN from on-screen digit buttons and turns it into a PIN block that subclasses build
 * in createPinBlock. startOnlinePinEntry runs preparation and waits for the pin pad buttons, then
 * wires each button to numPressed, successClicked or backspaceClicked. Digits go into a
 * HidingArray indexed by pinLength. The entered, cancelled and error flags and currentPinBlock are
 * changed under LOCK. stopOnlinePinEntry drops the callback, so the click handlers stop notifying
 * it.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.util.HidingArray;

import java.security.GeneralSecurityException;
import java.util.Random;

public abstract class AbstractOnlinePinEntryHandler extends AbstractPinEntryHandler {

    private static final String TAG = "AbstractOnlinePinEntryHandler";

    protected final AndroidCypher androidCypher;

    /**
     * Enter is accepted only with 4 to 12 digits; the maximum is also the capacity of pinDigits.
     */
    private final int MIN_PIN_LENGTH = 4;
    private final int MAX_PIN_LENGTH = 12;
    /**
     * Count of digits typed so far and the index of the next free slot in pinDigits; it goes back
     * to 0 after Enter or a clear.
     */
    protected int pinLength = 0;

    protected final Context context;
    protected final HidingArray<Byte> pinDigits;
    protected final Random random;

    private PinPadCallback pinPadCallback;

    public AbstractOnlinePinEntryHandler(Context context, BaseKeyManager bkm, Random random,
                                         AndroidCypher androidCypher) {
        super(null, bkm);
        this.random = random;
        this.context = context;
        this.androidCypher = androidCypher;
        // The digit store holds MAX_PIN_LENGTH slots, filled through randomByte with the injected
        // Random.
        this.pinDigits = HidingArray.instance(AbstractOnlinePinEntryHandler::randomByte, MAX_PIN_LENGTH).random(random).build();
    }

    /**
     * Back has two meanings: with no digits it cancels the entry under LOCK and drops any pin
     * block; otherwise it clears every typed digit, not only the last one.
     */
    private void backspaceClicked() {
        if (pinLength == 0) {
            try {
                LOCK.lock();
                currentPinBlock = null;
                this.pinDigits.muddle();
                if (pinPadCallback != null) {
                    pinPadCallback.onCancelPressed();
                }
                isPinEntered = false;
                isPinCancelled = true;
                isPinError = false;
            } finally {
                LOCK.unlock();
            }
        } else {
            pinLength = 0;
            this.pinDigits.muddle();
            if (pinPadCallback != null) {
                this.pinPadCallback.onClearPressed();
            }
        }
    }

    public static Byte randomByte(Random random) {
        // nextInt(256) yields 0 to 255, and the cast wraps values above 127, so 200 becomes -56.
        return (byte) random.nextInt(256);
    }

    /**
     * Must run only once the buttons map is populated, which is why startOnlinePinEntry calls it
     * after checkPinPadButtons reports ready.
     */
    private void initButtons(String pinFormat) {
        buttons.get("1").setOnClickListener((v) -> numPressed((byte) 1));
        buttons.get("2").setOnClickListener((v) -> numPressed((byte) 2));
        buttons.get("3").setOnClickListener((v) -> numPressed((byte) 3));
        buttons.get("4").setOnClickListener((v) -> numPressed((byte) 4));
        buttons.get("5").setOnClickListener((v) -> numPressed((byte) 5));
        buttons.get("6").setOnClickListener((v) -> numPressed((byte) 6));
        buttons.get("7").setOnClickListener((v) -> numPressed((byte) 7));
        buttons.get("8").setOnClickListener((v) -> numPressed((byte) 8));
        buttons.get("9").setOnClickListener((v) -> numPressed((byte) 9));
        buttons.get("0").setOnClickListener((v) -> numPressed((byte) 0));
        buttons.get("enter").setOnClickListener((v) -> successClicked(pinFormat));
        buttons.get("back").setOnClickListener((v) -> backspaceClicked());
    }

    public abstract byte[] createPinBlock(String pinFormat) throws GeneralSecurityException;

    private void numPressed(byte num) {
        // Presses beyond 12 digits are ignored and the callback is not told.
        if (pinLength == MAX_PIN_LENGTH) { // The pin has reached its maximum length
            return;
        }

        pinDigits.set(pinLength, num); // Set the digit
        pinLength++; // The pin is longer by 1

        if (pinPadCallback != null) {
            pinPadCallback.onNumPressed();
        }
    }

    private void successClicked(String pinFormat) {
        // With too few digits Enter does nothing, and the typed digits stay for further input.
        if ((pinLength < MIN_PIN_LENGTH) || (pinLength > MAX_PIN_LENGTH)) {
            return;
        }

        try {
            LOCK.lock();
            isPinEntered = false;
            // The error flag is set before the block is built, so if createPinBlock throws, the
            // state stays entered=false, error=true.
            isPinError = true;

            currentPinBlock = createPinBlock(pinFormat);

            if (pinPadCallback != null) {
                pinPadCallback.onOkPressed();
            }
            // We must muddle all digits
            pinDigits.muddle();
            isPinCancelled = false;
            isPinEntered = true;
            isPinError = false;
        } catch (Exception e) {
            pinDigits.muddle();
            e.printStackTrace();
        } finally {
            // The length is reset on both success and failure, so the next entry starts writing at
            // slot 0.
            pinLength = 0;
            LOCK.unlock();
        }
    }

    @Override
    public void interruptOnlinePinEntry() {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int getPinScreenId() {
        return 147;
    }

    @Override
    public int onlinePinEntered(byte[] bytes){
        return defaultOnlinePinEntered(bytes);
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback) {
        this.pinPadCallback = pinPadCallback;
    }

    @Override
    public int startOnlinePinEntry(String pinFormat, byte[] panBytes) throws CryptoDeviceException {

        preparation(panBytes);

        // Waiting for pin pad buttons to turn on
        int sleepTime = 50;
        try {
            // Polls every 50 ms; any exception, including an interrupt, ends the wait, and the
            // buttons are still wired afterwards.
            while (!checkPinPadButtons(false)) {
                Thread.sleep(sleepTime);
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }

        initButtons(pinFormat);

        return 0;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        clearButtons();
        // With the callback gone, the null checks in the click handlers skip every notification.
        pinPadCallback = null;
    }

}
