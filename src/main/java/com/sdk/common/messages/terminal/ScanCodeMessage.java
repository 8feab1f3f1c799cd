package com.sdk.common.messages.terminal;

import kg.ExportName;
import kg.Exposed;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class ScanCodeMessage extends TerminalMessage {

	/**
	 * SECURE and DATA are both copied by the copy constructor. They stay null when it is given
	 * null.
	 */
	@Exposed
	@ExportName("SECURE")
	private String secure;

	@Exposed
	@ExportName("DATA")
	private String data;

	@Override
	public TerminalMessage copy() {
		return new ScanCodeMessage(this);
	}

	public ScanCodeMessage(ScanCodeMessage scanCodeMessage) {
		super(scanCodeMessage);
		if (scanCodeMessage == null) return;
		this.secure = scanCodeMessage.secure;
		this.data = scanCodeMessage.data;
	}
}
