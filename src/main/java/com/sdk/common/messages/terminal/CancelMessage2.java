/*
 * Defines a TerminalMessage subtype with no state of its own; copy returns a new instance holding
 * the same base fields.
 */
package com.sdk.common.messages.terminal;

/**
 * Cancel message for breaking the process.
 */
public class CancelMessage2 extends TerminalMessage {

	public CancelMessage2() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new CancelMessage2(this);
	}

	public CancelMessage2(CancelMessage2 message) {
		super(message);
	}
}
