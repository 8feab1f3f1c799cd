/*
 * Declares an empty final class with no fields or methods.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

public final class CryptoDevicePlaceholder {
}
