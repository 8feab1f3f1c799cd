package com.sdk.common.messages.terminal;

/**
 * Ping message for keeping connection with terminal alive.
 */
public class PingMessage extends TerminalMessage implements FinishMessage2 {

	/**
	 * Carries only the base fields.
	 */
	public PingMessage() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new PingMessage(this);
	}

	public PingMessage(PingMessage message) {
		super(message);
	}
}
