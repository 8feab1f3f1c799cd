/*
 * TerminalMessage subtype holding two strings, serialized as SECURE and DATA; copy() duplicates
 * both after the superclass state.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class ScanCodeMessage extends TerminalMessage {

	@Expose
	@SerializedName("SECURE")
	private String secure;

	@Expose
	@SerializedName("DATA")
	private String data;

	@Override
	public TerminalMessage copy() {
		return new ScanCodeMessage(this);
	}

	public ScanCodeMessage(ScanCodeMessage scanCodeMessage) {
		super(scanCodeMessage);
		// With a null source, secure and data stay null.
		if (scanCodeMessage == null) return;
		this.secure = scanCodeMessage.secure;
		this.data = scanCodeMessage.data;
	}
}
