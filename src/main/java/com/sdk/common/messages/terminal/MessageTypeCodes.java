/*
 * Declares a final class with no members inside its body.
 */
package com.sdk.common.messages.terminal;

public final class MessageTypeCodes {
}
