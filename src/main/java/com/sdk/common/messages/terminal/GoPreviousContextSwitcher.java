package com.sdk.common.messages.terminal;

/**
 * Base message for switching the terminal back to a previous context.
 */
public class GoPreviousContextSwitcher extends TerminalMessage {

	/**
	 * Copies keep their concrete type, so a copied switcher is never downgraded to the base
	 * message.
	 */
	public GoPreviousContextSwitcher() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new GoPreviousContextSwitcher(this);
	}

	@Override
	public String toString() {
		return "GoPreviousContextSwitcher()";
	}


	public GoPreviousContextSwitcher(GoPreviousContextSwitcher message) {
		super(message);
	}
}
