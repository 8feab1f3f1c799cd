package com.sdk.common.processing.events;

/**
 * Asks the terminal screen to show its please-wait form while a command is on its way.
 */
public class PleaseWaitEvent {
}
