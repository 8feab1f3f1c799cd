/*
 * Declares a final class here whose body contains no members.
 */
package com.sdk.common.messages.terminal;

public final class MessageStatusCodes {
}
