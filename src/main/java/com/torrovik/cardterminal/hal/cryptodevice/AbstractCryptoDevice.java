/*
 * Bundles a key manager, an online PIN entry handler and a DUKPT operator behind the
 * BaseCryptoDevice getters, plus a settable RemoteKeyLoading. The three collaborators are fixed at
 * construction. Only the RemoteKeyLoading can change afterwards, through setRKL, and it stays null
 * until that call.
 */
package com.torrovik.cardterminal.hal.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.DefaultDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.DefaultOnlinePinEntryHandler;

public abstract class AbstractCryptoDevice implements BaseCryptoDevice {
    protected final BaseKeyManager keyManager;
    protected final BaseOnlinePinEntryHandler onlinePinEntryHandler;
    protected final BaseDUKPTOperator dukptOperator;
    /**
     * Not final and not set by the constructor, so getRKL returns null until setRKL is called; a
     * later setRKL replaces the earlier value.
     */
    private RemoteKeyLoading remoteKeyLoading;

    public AbstractCryptoDevice(BaseKeyManager keyManager, BaseOnlinePinEntryHandler onlinePinEntryHandler, BaseDUKPTOperator dukptOperator) {
        // Unlike the other two collaborators, a null keyManager is kept as null, so getKeyManager
        // can return null.
        this.keyManager = keyManager;
        this.onlinePinEntryHandler = onlinePinEntryHandler == null ? new DefaultOnlinePinEntryHandler() : onlinePinEntryHandler;
        this.dukptOperator = dukptOperator == null ? new DefaultDUKPTOperator() : dukptOperator;
    }

    @Override
    public BaseDUKPTOperator getDUKPTOperator() {
        return dukptOperator;
    }

    @Override
    public BaseKeyManager getKeyManager() {
        return keyManager;
    }

    @Override
    public BaseOnlinePinEntryHandler getOnlinePinEntryHandler() {
        return onlinePinEntryHandler;
    }

    @Override
    public RemoteKeyLoading getRKL() {
        return remoteKeyLoading;
    }

    @Override
    public void setRKL(RemoteKeyLoading remoteKeyLoading) {
        this.remoteKeyLoading = remoteKeyLoading;
    }
}
