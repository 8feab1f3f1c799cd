package com.sdk.common.processing.events;

/**
 * Asks TransactionProcessor to build and send a fresh init message to the host.
 */
public class InitRequestEvent {
}
