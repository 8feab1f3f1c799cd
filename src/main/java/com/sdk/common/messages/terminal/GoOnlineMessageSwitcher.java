package com.sdk.common.messages.terminal;

/**
 * Go Online message for switching terminal to online work.
 */
public class GoOnlineMessageSwitcher extends TerminalMessage {

	public GoOnlineMessageSwitcher() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new GoOnlineMessageSwitcher(this);
	}

	@Override
	public String toString() {
		return "GoOnlineMessageSwitcher()";
	}


	/**
	 * Copies only the base fields, since this type adds none of its own.
	 */
	public GoOnlineMessageSwitcher(GoOnlineMessageSwitcher message) {
		super(message);
	}
}
