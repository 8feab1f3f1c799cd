/*
 * A TerminalMessage subtype without own fields; copy builds a new instance carrying just the base
 * fields.
 */
package com.sdk.common.messages.terminal;

/**
 * Confirmation message.
 */
public class ConfirmMessage2 extends TerminalMessage {

	public ConfirmMessage2() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new ConfirmMessage2(this);
	}

	public ConfirmMessage2(ConfirmMessage2 message) {
		super(message);
	}
}
