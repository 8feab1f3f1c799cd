package com.sdk.common.messages.terminal;

/**
 * Marks a terminal message that ends the batch sent to the host (ping, reset, flow execution);
 * TransactionProcessor switches the context on it.
 */
public interface FinishMessage2 {
}
