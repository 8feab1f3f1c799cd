/*
 * Produces a MAC string for a JSON text. The text is hashed with SHA-256 over its UTF-8 bytes, and
 * the hash is passed to the terminal crypto device's key manager, which computes the MAC.
 */
package com.sdk.common.utils;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JsonHasher {

  /**
   * Returns null for null input, or when SHA-256 is unavailable in the runtime.
   */
  public static byte[] sha256(String input) {
    if (input == null) {
      return null;
    }

    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
    }

    byte[] hash = null;
    if (digest != null) {
      hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
    }

    return hash;
  }

  /**
   * Null JSON or a missing hash gives null, and key manager failures propagate as
   * CryptoDeviceException.
   */
  public static String calcMac(String json) throws CryptoDeviceException {
    if (json == null) {
      return null;
    }

    final byte[] hash = sha256(json);
    final String mac;
    if (hash != null) {
      BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
      mac = keyManager.calcMACStr(new KeyParams(null, hash));
    } else {
      mac = null;
    }

    if (mac != null) {
      return mac;
    } else {
      return null;
    }
  }
}
