package com.sdk.common.messages.terminal;

/**
 * Reset message for reverting terminal to the initial state.
 */
public class ResetMessage2 extends TerminalMessage implements FinishMessage2 {

	/**
	 * Carries only the base fields; copy keeps the concrete type.
	 */
	public ResetMessage2() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new ResetMessage2(this);
	}

	public ResetMessage2(ResetMessage2 message) {
		super(message);
	}
}
