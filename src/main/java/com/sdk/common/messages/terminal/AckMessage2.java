/*
 * A field-less TerminalMessage subtype whose copy goes through the copy constructor, carrying only
 * base-class fields.
 */
package com.sdk.common.messages.terminal;

/**
 * Terminal acknowledge message.
 */
public class AckMessage2 extends TerminalMessage {

	public AckMessage2() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new AckMessage2(this);
	}

	public AckMessage2(AckMessage2 message) {
		super(message);
	}
}
