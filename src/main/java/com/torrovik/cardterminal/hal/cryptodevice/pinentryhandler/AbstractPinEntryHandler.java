/*
 * Base for PIN-entry handlers, holding two independent pieces of state under two different locks.
 * The first is the map of pin-pad button views keyed by reserved id, guarded by MUTEX. The second
 * is the entry outcome (pin block plus the entered, cancelled, error and timeout flags), guarded
 * by LOCK. A session starts with preparation, which clears the outcome and stores the entry key in
 * the key manager as a SPIN key. setFlags and defaultOnlinePinEntryTimeout then record what
 * happened, and defaultOnlinePinEntered turns that state into a result code. Both locks are
 * static, so every instance of every subclass contends on the same pair.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.DefaultPinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractPinEntryHandler implements BaseOnlinePinEntryHandler {
    /**
     * One monitor shared by all instances, even though each instance has its own buttons map.
     */
    protected static final Object MUTEX = new Object();
    /**
     * Guards currentPinBlock and the four flags across all instances, since the lock is static.
     */
    protected static final ReentrantLock LOCK = new ReentrantLock();

    protected final BasePinPadViewConfigurator pinPadViewConfigurator;
    protected final BaseKeyManager keyManager;
    /**
     * Stays null until the first addPinPadButton; checkPinPadButtons treats a null map as
     * incomplete.
     */
    protected HashMap<String, View> buttons = null;
    protected boolean isPinEntered, isPinCancelled, isPinError, isPinTimeout;
    protected byte[] currentPinBlock;

    public AbstractPinEntryHandler(BasePinPadViewConfigurator pinPadViewConfigurator, BaseKeyManager keyManager) {
        // A null configurator is replaced by the logging default, so this field, and
        // getPinPadViewConfigurator, is never null.
        this.pinPadViewConfigurator = pinPadViewConfigurator == null ? new DefaultPinPadViewConfigurator() : pinPadViewConfigurator;
        this.keyManager = keyManager;
    }

    @Override
    public void addPinPadButton(String buttonId, View button) {
        synchronized (MUTEX) {
            if (buttons == null) {
                buttons = new HashMap<>();
            }
            // A repeated id replaces the view stored earlier under that id.
            buttons.put(buttonId, button);
        }
    }

    public boolean checkPinPadButtons(boolean checkCancel) {
        synchronized (MUTEX) {
            if (buttons != null) {
                // The ten digit ids plus back and enter must each map to a non-null view, and
                // cancel is required only when checkCancel is true. For example, a map holding
                // every id except cancel gives true for false and false for true.
                return buttons.get(ZERO) != null && buttons.get(ONE) != null && buttons.get(TWO) != null
                        && buttons.get(THREE) != null && buttons.get(FOUR) != null
                        && buttons.get(FIVE) != null && buttons.get(SIX) != null
                        && buttons.get(SEVEN) != null && buttons.get(EIGHT) != null
                        && buttons.get(NINE) != null && buttons.get(BACK) != null
                        && buttons.get(SUCCESS) != null
                        && (!checkCancel || buttons.get(CANCEL) != null);
            } else {
                return false;
            }
        }
    }

    @Override
    public void clearButtons() {
        synchronized (MUTEX) {
            if (buttons != null) {
                // The map is emptied but kept, so later addPinPadButton calls reuse it and
                // checkPinPadButtons returns false until it is refilled.
                buttons.clear();
            }
        }
    }

    /**
     * The checks run in a fixed order: success, cancelled, error, timeout. With no flag set the
     * result is ONLINE_PIN_RESULT_ERROR_PROCESSING (5). If entered is set but either block is
     * null, the method falls through to the other flags.
     */
    public int defaultOnlinePinEntered(byte[] pinBlock) {
        try {
            LOCK.lock();
            if ((isPinEntered && pinBlock != null && currentPinBlock != null)) {
                // Exactly 8 bytes are copied, so both arrays need at least 8 elements or arraycopy
                // throws; the finally block still releases LOCK.
                System.arraycopy(currentPinBlock, 0, pinBlock, 0, 8);
                return ONLINE_PIN_RESULT_SUCCESS;
            }
            if (isPinCancelled) {
                return ONLINE_PIN_RESULT_CANCELED;
            }
            if (isPinError) {
                return ONLINE_PIN_RESULT_ERROR;
            }
            if (isPinTimeout) {
                return ONLINE_PIN_RESULT_TIMEOUT;
            }
            return ONLINE_PIN_RESULT_ERROR_PROCESSING;
        } finally {
            LOCK.unlock();
        }
    }

    public void defaultOnlinePinEntryTimeout() {
        try {
            LOCK.lock();
            // setFlags never touches this flag, so a timeout stays set until preparation clears
            // it.
            isPinTimeout = true;
        } catch (Exception e) {
            // ignored; the lock is released below
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public String getPin() {
        return PinEntryHelper.getPin(this);
    }

    @Override
    public BasePinPadViewConfigurator getPinPadViewConfigurator() {
        return pinPadViewConfigurator;
    }

    /**
     * Builds one asterisk per count, so 4 gives "****", and zero or a negative count gives an
     * empty string.
     */
    public String getStar(int count) {
        StringBuilder star = new StringBuilder();
        while (count > 0) {
            star.append("*");
            count--;
        }
        return star.toString();
    }

    /**
     * The block and the entered, cancelled, error and timeout flags are cleared before the key is saved. A
     * CryptoDeviceException from saveKey propagates with the flags already cleared.
     */
    public void preparation(byte[] pinEntryKey) throws CryptoDeviceException {
        setFlags(null, false, false, false);
        try {
            LOCK.lock();
            // Cleared here on its own because setFlags has no timeout parameter.
            isPinTimeout = false;
        } finally {
            LOCK.unlock();
        }
        keyManager.saveKey(new KeyParams(KeyType.SPIN, pinEntryKey));
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show up in
     * defaultOnlinePinEntered. isPinTimeout is left as it was.
     */
    public void setFlags(byte[] currentPinBlock, boolean isPinEntered, boolean isPinCancelled, boolean isPinError) {
        try {
            LOCK.lock();
            this.currentPinBlock = currentPinBlock;
            this.isPinEntered = isPinEntered;
            this.isPinCancelled = isPinCancelled;
            this.isPinError = isPinError;
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void setTransactionAmount(String amount) {
        PinEntryHelper.setTransactionAmount(this, amount);
    }
}
