package com.torrovik.cardterminal.hal.cryptodevice;

import android.content.Context;

import emv.EmvListener;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;

import crypto.RsaPrivateKey;

import keypair.RsaKeyPair;

/**
 * Entry point to the terminal's crypto hardware. Remote key loading is attached separately through
 * setRKL and may be absent.
 */
public interface BaseCryptoDevice {
    BaseDUKPTOperator getDUKPTOperator();
    BaseKeyManager getKeyManager();
    BaseOnlinePinEntryHandler getOnlinePinEntryHandler();
    RemoteKeyLoading getRKL();
    void setRKL(RemoteKeyLoading remoteKeyLoading);

    /**
     * RSA key handling for remote key loading. Methods taking a Context work on the stored key
     * pair; generateClearKeyPair and generateCSR take no Context and work on the pair they create
     * or receive.
     */
    interface RemoteKeyLoading {
        RsaPrivateKey getPrivateKey(Context context) throws LoadPrivateKeyException;
        void deletePrivateKey(Context context);
        void saveKeyPair(Context context, RsaKeyPair keyPair) throws SavePublicKeyException, SavePrivateKeyException;
        RsaKeyPair generateClearKeyPair() throws GenerateKeyPairException;
        String generateCSR(RsaKeyPair keyPair) throws CSRGenerationException;
        /**
         * sign and encrypt declare the same exceptions, so either can fail while loading the
         * private key.
         */
        byte[] sign(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;
        byte[] encrypt(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;
        byte[] encrypt(Context context, byte[] data, EmvListener emvListener) throws LoadPrivateKeyException, EncryptException;
        byte[] decrypt(Context context, byte[] data) throws LoadPrivateKeyException, DecryptException;
        RsaKeyPair getSavedKeyPair(Context context) throws LoadPublicKeyException, LoadPrivateKeyException;
        boolean hasPrivateKey(Context context);
    }
}
