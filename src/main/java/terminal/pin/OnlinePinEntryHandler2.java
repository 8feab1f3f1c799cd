package terminal.pin;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.utils.ErrorForm;

import card.PinInputResult;

import app.codec3.TrackCodec;

import app.log.Logger;

import app.qrcode.DeviceApi;

import app.qrcode.PosConstants;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import vs.n_2;

import xs.l0_2;
import xs.w_2;

import yr.r2_2;

import z40.l_2;
import z40.m_2;

/**
 * Online PIN entry on the DeviceApi pin pad, with the PIN block built by the supplied
 * calcPinBlock. Share one instance through getOrCreate.
 */
public final class OnlinePinEntryHandler2 extends AbstractPinEntryHandler {

    @l_2
    public final BaseCryptoDevice device;

    @l_2
    public final Function1<Integer, r2_2> onPinEntered;

    @l_2
    public final Function2<byte[], byte[], byte[]> calcPinBlock;

    /**
     * Holds the entered PIN until getPin reads it; getPin clears it, so it can be read once.
     */
    @m_2
    public String pin;

    @m_2
    public PinPadCallback pinPadCallback;

    /**
     * Last buffer seen while typing, so onPinEntered fires only on a change.
     */
    @l_2
    public String lastPin;

    @l_2
    public static final String TAG = "OnlinePinEntryHandler";

    public static final int MIN_PIN_LENGTH = 4;

    public static final int MAX_PIN_LENGTH = 6;

    /**
     * Volatile so the unlocked first check in getOrCreate sees a fully built instance.
     */
    @m_2
    public static volatile OnlinePinEntryHandler2 instance;

    @l_2
    public static final Companion Companion = new Companion();

    @l_2
    public static final Object LOCK = new Object();


    /**
     * The last parameter is ignored; this only delegates to the main constructor.
     */
    public OnlinePinEntryHandler2(BaseCryptoDevice device, Function1 onPinEntered, Function2 calcPinBlock, w_2 marker) {
        this(device, onPinEntered, calcPinBlock);
    }

    @n_2
    @l_2
    public static final OnlinePinEntryHandler2 getOrCreate(@l_2 BaseCryptoDevice device, @l_2 Function1<? super Integer, r2_2> onPinEntered, @l_2 Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        return Companion.getOrCreate(device, onPinEntered, calcPinBlock);
    }

    // Polls the pin pad until the entry is confirmed, cancelled or fails.
    private final void handlePinInput(String pan) {
        PinInputResult pinResult = DeviceApi.readPinInput();
        PosConstants.PinPromptResult status = pinResult.result;
        // A null status, or one not listed, ends polling with no callback.
        if (status != null) {

            switch (status) {
                case BUTTON_CANCEL:
                    isPinError = false;
                    isPinCancelled = true;
                    isPinEntered = false;
                    isPinTimeout = false;
                    PinPadCallback callback = this.pinPadCallback;
                    if (callback != null) {
                        callback.onCancelPressed();
                        return;
                    }

                    return;
                case BUTTON_OK:
                    isPinError = false;
                    isPinCancelled = false;
                    isPinEntered = true;
                    isPinTimeout = false;
                    String pinBuf = pinResult.pinBuf;
                    l0_2.o(pinBuf, "pin.pinBuf");
                    // The block is built before the callback, so it is set when onOkPressed runs.
                    currentPinBlock = this.encryptPinBlock(pinBuf, pan);

                    this.pin = pinResult.pinBuf;
                    callback = this.pinPadCallback;
                    if (callback != null) {
                        callback.onOkPressed();
                        return;
                    }

                    return;
                case INPUT_PIN:
                    // Typing a fourth digit reports 4 once; repeated polls of the same buffer
                    // report nothing.
                    if (!l0_2.g(this.lastPin, pinResult.pinBuf)) {
                        String currentPinBuf = pinResult.pinBuf;
                        l0_2.o(currentPinBuf, "pin.pinBuf");
                        this.lastPin = currentPinBuf;
                        this.onPinEntered.invoke(pinResult.pinLength);
                    }

                    this.handlePinInput(pan);
                    return;
                case FAIL:
                    // FAIL leaves the outcome flags as they were and is reported as a cancel.
                    callback = this.pinPadCallback;
                    if (callback != null) {
                        callback.onCancelPressed();
                        return;
                    }

                    return;
            }
        }

    }

    public OnlinePinEntryHandler2(BaseCryptoDevice device, Function1<? super Integer, r2_2> onPinEntered, Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        super(null, device.getKeyManager());
        this.device = device;
        this.onPinEntered = (Function1<Integer, r2_2>) onPinEntered;
        this.calcPinBlock = (Function2<byte[], byte[], byte[]>) calcPinBlock;
        this.lastPin = "";
    }

    /**
     * Both strings go to calcPinBlock as GBK bytes, in the order (pin, pan).
     */
    public final byte[] encryptPinBlock(String pin, String pan) {
        Function2<byte[], byte[], byte[]> calcPinBlock = this.calcPinBlock;
        byte[] pinBytes = TrackCodec.getBytes(pin, "GBK");
        l0_2.o(pinBytes, "getBytes(pin)");
        byte[] panBytes = TrackCodec.getBytes(pan, "GBK");
        l0_2.o(panBytes, "getBytes(pan)");
        byte[] pinBlock = calcPinBlock.invoke(pinBytes, panBytes);
        Logger.getInstance().verbose("OnlinePinEntryHandler", "PIN BLOCK calculated");
        return pinBlock;
    }

    @Override
    @l_2
    public String getPin() {
        String currentPin = this.pin;
        // An absent PIN is returned as an empty string, not null.
        if (currentPin == null) {
            currentPin = "";
        }

        Logger.getInstance().debug("OnlinePinEntryHandler", "PIN requested");
        this.pin = null;
        return currentPin;
    }

    @Override
    public int getPinScreenId() {
        // The screen id comes from the wrapped device's own handler.
        return device.getOnlinePinEntryHandler().getPinScreenId();
    }

    @Override
    public void interruptOnlinePinEntry() {
        this.defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(@m_2 byte[] data) {
        return this.defaultOnlinePinEntered(data);
    }

    @Override
    public void setPinPadCallback(@m_2 PinPadCallback callback) {
        this.pinPadCallback = callback;
    }

    @Override
    public int startOnlinePinEntry(@l_2 String pan, @m_2 byte[] data) {
        try {
            l0_2.p(pan, "pan");

            // The wait screen is shown before preparation and PIN input start.
            StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().showFormAsync(104, ErrorForm.createWaitScreenMessageOption("КЛИЕНТ ВВОДИТ ПИН"));

            this.preparation(data);
            // PIN length is limited to 4 to 6 digits. If the pad fails to start, no callback
            // fires.
            if (DeviceApi.startPinInput(MIN_PIN_LENGTH, MAX_PIN_LENGTH)) {
                this.handlePinInput(pan);
            }

            // Always 0; the outcome is reported through the flags and pinPadCallback.
            return 0;
        } catch (Throwable e) {
            // Any throwable, checked ones included, escapes unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void stopOnlinePinEntry() {
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {}

        @n_2
        @l_2
        public final OnlinePinEntryHandler2 getOrCreate(@l_2 BaseCryptoDevice cryptoDevice, @l_2 Function1<? super Integer, r2_2> onPinEntered, @l_2 Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
            l0_2.p(cryptoDevice, "cryptoDevice");
            l0_2.p(onPinEntered, "onPinEntered");
            l0_2.p(calcPinBlock, "calcPinBlock");
            OnlinePinEntryHandler2 handler;
            // Double-checked locking: every call after the first returns the first instance and
            // ignores its own arguments.
            if (OnlinePinEntryHandler2.instance == null) {
                synchronized(OnlinePinEntryHandler2.LOCK) {
                    if (OnlinePinEntryHandler2.instance == null) {
                        OnlinePinEntryHandler2.instance = new OnlinePinEntryHandler2(cryptoDevice, onPinEntered, calcPinBlock);
                    }
                }

                handler = OnlinePinEntryHandler2.instance;
                l0_2.m(handler);
                return handler;
            } else {
                handler = OnlinePinEntryHandler2.instance;
                l0_2.m(handler);
                return handler;
            }
        }
    }
}
