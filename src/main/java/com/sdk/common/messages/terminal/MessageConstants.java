/*
 * Declares a final, empty class that defines no constants or methods.
 */
package com.sdk.common.messages.terminal;

public final class MessageConstants
{
}
