package terminal.pin;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import xs.l0_2;

import yr.r2_2;

import z40.l_2;

/**
 * Wraps a crypto device, reusing its key manager and DUKPT operator but sending online PIN entry
 * through the shared OnlinePinEntryHandler2.
 */
public final class DelegatingCryptoDevice extends AbstractCryptoDevice {

    @l_2
    public final BaseCryptoDevice device;

    @l_2
    public final Function1<Integer, r2_2> onPinEntered;

    @l_2
    public final Function2<byte[], byte[], byte[]> calcPinBlock;

    public DelegatingCryptoDevice(@l_2 BaseCryptoDevice cryptoDevice, @l_2 Function1<? super Integer, r2_2> onPinEntered, @l_2 Function2<? super byte[], ? super byte[], byte[]> calcPinBlock) {
        l0_2.p(cryptoDevice, "cryptoDevice");
        l0_2.p(onPinEntered, "onPinEntered");
        l0_2.p(calcPinBlock, "calcPinBlock");
        // The handler is a process-wide singleton, so if one already exists these callbacks are
        // ignored and the first ones stay in effect.
        super(cryptoDevice.getKeyManager(), OnlinePinEntryHandler2.Companion.getOrCreate(cryptoDevice, onPinEntered, calcPinBlock), cryptoDevice.getDUKPTOperator());
        this.device = cryptoDevice;
        this.onPinEntered = (Function1<Integer, r2_2>) onPinEntered;
        this.calcPinBlock = (Function2<byte[], byte[], byte[]>) calcPinBlock;
    }

    @Override
    @l_2
    public BaseCryptoDevice.RemoteKeyLoading getRKL() {
        // Remote key loading is read from and written to the wrapped device.
        BaseCryptoDevice.RemoteKeyLoading rkl = this.device.getRKL();
        l0_2.o(rkl, "cryptoDevice.rkl");
        return rkl;
    }

    @Override
    public void setRKL(@l_2 BaseCryptoDevice.RemoteKeyLoading remoteKeyLoadingRealization) {
        l0_2.p(remoteKeyLoadingRealization, "remoteKeyLoadingRealization");
        this.device.setRKL(remoteKeyLoadingRealization);
    }
}
