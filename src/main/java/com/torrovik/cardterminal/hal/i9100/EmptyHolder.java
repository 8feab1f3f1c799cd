/*
 * Declares an empty final class with no members or behavior.
 */
package com.torrovik.cardterminal.hal.i9100;

public final class EmptyHolder {
}
