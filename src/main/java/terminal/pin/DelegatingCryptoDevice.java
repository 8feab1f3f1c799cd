/*
 * Presents a BaseCryptoDevice as an AbstractCryptoDevice. The key manager and DUKPT operator come
 * from the wrapped device, but the PIN entry handler is the single shared OnlinePinEntryHandler2.
 * Remote key loading reads and writes go straight to the wrapped device.
 */
package terminal.pin;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class DelegatingCryptoDevice extends AbstractCryptoDevice {

    @NotNull
    public final BaseCryptoDevice device;

    @NotNull
    public final Function1<Integer, Unit> onPinEntered;

    @NotNull
    public final Function2<byte[], byte[], byte[]> calcPinBlock;

    public DelegatingCryptoDevice(@NotNull BaseCryptoDevice cryptoDevice, @NotNull Function1<? super Integer, Unit> onPinEntered, @NotNull Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        // getOrCreate builds the handler only on its first call. Later devices get that same
        // handler, still bound to the first device and the first pair of callbacks.
        super(cryptoDevice.getKeyManager(), OnlinePinEntryHandler2.Companion.getOrCreate(cryptoDevice, onPinEntered, calcPinBlock), cryptoDevice.getDUKPTOperator());
        Intrinsics.checkNotNullParameter(cryptoDevice, "cryptoDevice");
        Intrinsics.checkNotNullParameter(onPinEntered, "onPinEntered");
        Intrinsics.checkNotNullParameter(calcPinBlock, "calcPinBlock");
        this.device = cryptoDevice;
        this.onPinEntered = (Function1<Integer, Unit>) onPinEntered;
        this.calcPinBlock = (Function2<byte[], byte[], byte[]>) calcPinBlock;
    }

    @Override
    @NotNull
    public BaseCryptoDevice.RemoteKeyLoading getRKL() {
        // Both the getter and setRKL go to the wrapped device, so this wrapper keeps no remote key
        // loading value of its own.
        BaseCryptoDevice.RemoteKeyLoading rkl = this.device.getRKL();
        Intrinsics.checkNotNullExpressionValue(rkl, "cryptoDevice.rkl");
        return rkl;
    }

    @Override
    public void setRKL(@NotNull BaseCryptoDevice.RemoteKeyLoading remoteKeyLoadingRealization) {
        Intrinsics.checkNotNullParameter(remoteKeyLoadingRealization, "remoteKeyLoadingRealization");
        this.device.setRKL(remoteKeyLoadingRealization);
    }
}
