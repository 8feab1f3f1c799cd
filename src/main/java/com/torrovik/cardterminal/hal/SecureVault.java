/*
 * Routes asset and token operations to KeystoreEncrypter instances fetched on every call. The
 * asset methods use the ASSETS_KEY alias and the token methods use TOKEN_KEY. Each method only
 * forwards its arguments, and returns or throws whatever that instance does.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import keystore.KeystoreEncrypter;

class SecureVault {

    public SecureVault() {
        super();
    }

    public static SecureVault create() {
        return new SecureVault();
    }

    /**
     * Passes data, iv, tag, error and ctx unchanged, in that order, to the asset-key decrypt.
     */
    public byte[] decryptAsset(byte[] data, byte[] iv, byte[] tag, byte[] error, Context ctx) throws Exception {
        return KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).decrypt(data, iv, tag, error, ctx);
    }

    public void saveAsset(String filename) throws Exception {
        KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).openOutput(filename);
    }

    public void clearAssets() throws Exception {
        KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).closeStreams();
    }

    /**
     * Writes content through the asset-key writeData and returns the long that call yields.
     */
    public long getAssetLength(byte[] content) throws Exception {
        return KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).writeData(content);
    }

    public byte[] readAsset(String appFile) throws Exception {
        return KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).readFile(appFile);
    }

    /**
     * Wraps the TOKEN_KEY lock holder in a new TokenHandle on each call.
     */
    public TokenHandle getToken() throws Exception {
        return new TokenHandle(KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY).getLockHolder());
    }

    public byte[] decryptToken(byte[] data) throws Exception {
        return KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY).decrypt(data);
    }

    public byte[] encryptToken(byte[] data) throws Exception {
        return KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY).encrypt(data);
    }

    public void storeToken(byte[] tokenData) throws Exception {
        KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY).storeToken(tokenData);
    }

}
