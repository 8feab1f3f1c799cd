/*
 * An empty final class with no fields, constructors or methods.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

public final class CryptoDeviceMarker {}
