package com.sdk.common.messages.terminal;

/**
 * Message switching the terminal back to the previous step.
 */
public class GoPreviousStepSwitcher extends GoPreviousContextSwitcher {

	/**
	 * As a subclass, it also matches instanceof GoPreviousContextSwitcher checks.
	 */
	public GoPreviousStepSwitcher() {
		super();
	}

	@Override
	public TerminalMessage copy() {
		return new GoPreviousStepSwitcher(this);
	}

	public GoPreviousStepSwitcher(GoPreviousStepSwitcher message) {
		super(message);
	}
}
