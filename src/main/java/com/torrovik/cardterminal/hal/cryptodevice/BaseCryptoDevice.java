/*
 * Declares the crypto device contract: getters for a DUKPT operator, a key manager and an online
 * PIN entry handler, and a get/set pair for a nested RemoteKeyLoading service. RemoteKeyLoading
 * works on RSA key pairs held as Bouncy Castle PEMKeyPair objects. A pair can be generated in
 * memory, turned into a CSR string and saved, while the Android Context methods read, check or
 * remove the stored key. The sign, encrypt, decrypt and getSavedKeyPair methods declare
 * LoadPrivateKeyException alongside their own failure type.
 */
package com.torrovik.cardterminal.hal.cryptodevice;

import android.content.Context;

import org.bouncycastle.asn1.ASN1Object;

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

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import org.bouncycastle.openssl.PEMKeyPair;

public interface BaseCryptoDevice {
    BaseDUKPTOperator getDUKPTOperator();
    BaseKeyManager getKeyManager();
    BaseOnlinePinEntryHandler getOnlinePinEntryHandler();
    RemoteKeyLoading getRKL();
    void setRKL(RemoteKeyLoading remoteKeyLoading);

    interface RemoteKeyLoading {
        RSAPrivateKey getPrivateKey(Context context) throws LoadPrivateKeyException;
        void deletePrivateKey(Context context);
        /**
         * Declares separate exceptions for the public and private halves, so a caller can tell
         * which part failed to save.
         */
        void saveKeyPair(Context context, PEMKeyPair keyPair) throws SavePublicKeyException, SavePrivateKeyException;
        /**
         * Takes no Context, unlike the methods that read or write stored keys, and only returns
         * the generated pair.
         */
        PEMKeyPair generateClearKeyPair() throws GenerateKeyPairException;
        String generateCSR(PEMKeyPair keyPair) throws CSRGenerationException;
        byte[] sign(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;
        byte[] encrypt(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;
        /**
         * Overload of encrypt that also receives an ASN1Object; it declares the same exceptions as
         * the two-argument form.
         */
        byte[] encrypt(Context context, byte[] data, ASN1Object emvListener) throws LoadPrivateKeyException, EncryptException;
        byte[] decrypt(Context context, byte[] data) throws LoadPrivateKeyException, DecryptException;
        /**
         * Can fail on either half of the stored pair, hence both LoadPublicKeyException and
         * LoadPrivateKeyException.
         */
        PEMKeyPair getSavedKeyPair(Context context) throws LoadPublicKeyException, LoadPrivateKeyException;
        boolean hasPrivateKey(Context context);
    }
}
