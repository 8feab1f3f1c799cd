/*
 * Runs online PIN entry on the pin pad. startOnlinePinEntry shows a wait screen, starts input of 4
 * to 6 digits and polls the pad, reporting each changed entry through onPinEntered. On
 * confirmation the PIN is turned into a PIN block by the supplied calcPinBlock function and kept
 * until getPin takes it; cancel and failure go to the registered PinPadCallback. One instance per
 * process comes from getOrCreate, so the pending PIN, the last-seen buffer and the callback are
 * shared by every caller.
 */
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

import kotlin.jvm.JvmStatic;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnlinePinEntryHandler2 extends AbstractPinEntryHandler {

    @NotNull
    public final BaseCryptoDevice device;

    @NotNull
    public final Function1<Integer, Unit> onPinEntered;

    @NotNull
    public final Function2<byte[], byte[], byte[]> calcPinBlock;

    @Nullable
    public String pin;

    @Nullable
    public PinPadCallback pinPadCallback;

    /**
     * Holds the buffer from the last INPUT_PIN poll. It starts empty and is only ever replaced, so
     * repeated polls with an unchanged buffer can be skipped.
     */
    @NotNull
    public String lastPin;

    @NotNull
    public static final String TAG = "OnlinePinEntryHandler";

    public static final int MIN_PIN_LENGTH = 4;

    public static final int MAX_PIN_LENGTH = 6;

    /**
     * Written only while LOCK is held. It is volatile, so a thread that reads a non-null value
     * outside the lock sees a fully built handler.
     */
    @Nullable
    public static volatile OnlinePinEntryHandler2 instance;

    @NotNull
    public static final Companion Companion = new Companion();

    @NotNull
    public static final Object LOCK = new Object();


    public OnlinePinEntryHandler2(BaseCryptoDevice device, Function1 onPinEntered, Function2 calcPinBlock, DefaultConstructorMarker marker) {
        this(device, onPinEntered, calcPinBlock);
    }

    @JvmStatic
    @NotNull
    public static final OnlinePinEntryHandler2 getOrCreate(@NotNull BaseCryptoDevice device, @NotNull Function1<? super Integer, Unit> onPinEntered, @NotNull Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        return Companion.getOrCreate(device, onPinEntered, calcPinBlock);
    }

    // Polls the pin pad until the entry is confirmed, cancelled or fails.
    private final void handlePinInput(String pan) {
        // Only INPUT_PIN loops back for another poll. OK, cancel, FAIL, any other status and a
        // null status all end the method, so the caller stays blocked until the pad reports an
        // outcome.
        while (true) {
        PinInputResult pinResult = DeviceApi.readPinInput();
        PosConstants.PinPromptResult status = pinResult.result;
        if (status != null) {

            switch (status) {
                case BUTTON_CANCEL:
                    isPinError = false;
                    // After these four assignments only the cancelled flag is true.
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
                    Intrinsics.checkNotNullExpressionValue(pinBuf, "pin.pinBuf");
                    // The PIN block is built before the callback fires, so it is already in place
                    // when onOkPressed runs.
                    currentPinBlock = this.encryptPinBlock(pinBuf, pan);

                    this.pin = pinResult.pinBuf;
                    callback = this.pinPadCallback;
                    if (callback != null) {
                        callback.onOkPressed();
                        return;
                    }

                    return;
                case INPUT_PIN:
                    // For example, polls with buffers "1", "1", "12" call onPinEntered twice, on
                    // the first and third poll, each time with that poll's pinLength.
                    if (!Intrinsics.areEqual(this.lastPin, pinResult.pinBuf)) {
                        String currentPinBuf = pinResult.pinBuf;
                        Intrinsics.checkNotNullExpressionValue(currentPinBuf, "pin.pinBuf");
                        this.lastPin = currentPinBuf;
                        this.onPinEntered.invoke(pinResult.pinLength);
                    }

                    continue;
                case FAIL:
                    // FAIL reports through onCancelPressed and leaves the status flags as they
                    // were.
                    callback = this.pinPadCallback;
                    if (callback != null) {
                        callback.onCancelPressed();
                        return;
                    }

                    return;
            }
        }
        return;
        }
    }

    public OnlinePinEntryHandler2(BaseCryptoDevice device, Function1<? super Integer, Unit> onPinEntered, Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        super(null, device.getKeyManager());
        this.device = device;
        this.onPinEntered = (Function1<Integer, Unit>) onPinEntered;
        this.calcPinBlock = (Function2<byte[], byte[], byte[]>) calcPinBlock;
        this.lastPin = "";
    }

    /**
     * Encodes the PIN and the PAN with the GBK charset and passes both byte arrays to
     * calcPinBlock. Its result is returned as is, and only a fixed message is logged, never the
     * block.
     */
    public final byte[] encryptPinBlock(String pin, String pan) {
        Function2<byte[], byte[], byte[]> calcPinBlock = this.calcPinBlock;
        byte[] pinBytes = TrackCodec.getBytes(pin, "GBK");
        Intrinsics.checkNotNullExpressionValue(pinBytes, "getBytes(pin)");
        byte[] panBytes = TrackCodec.getBytes(pan, "GBK");
        Intrinsics.checkNotNullExpressionValue(panBytes, "getBytes(pan)");
        byte[] pinBlock = calcPinBlock.invoke(pinBytes, panBytes);
        Logger.getInstance().verbose("OnlinePinEntryHandler", "PIN BLOCK calculated");
        return pinBlock;
    }

    @Override
    @NotNull
    public String getPin() {
        // Hands out the stored PIN once. The field is cleared on every call, so a second call
        // before the next confirmed entry returns an empty string.
        String currentPin = this.pin;
        if (currentPin == null) {
            currentPin = "";
        }

        Logger.getInstance().debug("OnlinePinEntryHandler", "PIN requested");
        this.pin = null;
        return currentPin;
    }

    @Override
    public int getPinScreenId() {
        // The screen id comes from the wrapped device's own online PIN entry handler, not from
        // this one.
        return device.getOnlinePinEntryHandler().getPinScreenId();
    }

    @Override
    public void interruptOnlinePinEntry() {
        this.defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(@Nullable byte[] data) {
        return this.defaultOnlinePinEntered(data);
    }

    @Override
    public void setPinPadCallback(@Nullable PinPadCallback callback) {
        this.pinPadCallback = callback;
    }

    @Override
    public int startOnlinePinEntry(@NotNull String pan, @Nullable byte[] data) {
        try {
            Intrinsics.checkNotNullParameter(pan, "pan");

            // Shows a wait screen saying the client is entering the PIN, before the pad starts
            // taking input.
            StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().showFormAsync(104, ErrorForm.createWaitScreenMessageOption("КЛИЕНТ ВВОДИТ ПИН"));

            this.preparation(data);
            // If the pad refuses to start, no polling happens. The method returns 0 either way, so
            // callers learn the outcome from the flags, getPin or the PinPadCallback.
            if (DeviceApi.startPinInput(MIN_PIN_LENGTH, MAX_PIN_LENGTH)) {
                this.handlePinInput(pan);
            }

            return 0;
        } catch (Throwable e) {
            // Any Throwable, checked or not, is rethrown unchanged. sneakyThrow never returns; the
            // throw keyword is here only so the method type-checks.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void stopOnlinePinEntry() {
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception object is what gets thrown.
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {}

        @JvmStatic
        @NotNull
        public final OnlinePinEntryHandler2 getOrCreate(@NotNull BaseCryptoDevice cryptoDevice, @NotNull Function1<? super Integer, Unit> onPinEntered, @NotNull Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
            Intrinsics.checkNotNullParameter(cryptoDevice, "cryptoDevice");
            Intrinsics.checkNotNullParameter(onPinEntered, "onPinEntered");
            Intrinsics.checkNotNullParameter(calcPinBlock, "calcPinBlock");
            OnlinePinEntryHandler2 handler;
            // Double-checked locking: the lock is taken only while no instance exists, and the
            // second check stops two racing threads from each building one. Once the instance is
            // set, the arguments of later calls are ignored.
            if (OnlinePinEntryHandler2.instance == null) {
                synchronized(OnlinePinEntryHandler2.LOCK) {
                    if (OnlinePinEntryHandler2.instance == null) {
                        OnlinePinEntryHandler2.instance = new OnlinePinEntryHandler2(cryptoDevice, onPinEntered, calcPinBlock);
                    }
                }

                handler = OnlinePinEntryHandler2.instance;
                Intrinsics.checkNotNull(handler);
                return handler;
            } else {
                handler = OnlinePinEntryHandler2.instance;
                Intrinsics.checkNotNull(handler);
                return handler;
            }
        }
    }
}
