/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.torrovik.cardterminal.ui.controls;

public final class ControlsUtil {
}
