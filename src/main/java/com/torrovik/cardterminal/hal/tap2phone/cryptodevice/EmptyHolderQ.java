/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

public final class EmptyHolderQ {
}
