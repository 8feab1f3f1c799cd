/*
 * TerminalMessage subtype carrying one string that Gson serializes as LK_KCV; Lombok's @ToString
 * prints only that field.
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
public class ResetOfflineLogMessage extends TerminalMessage {

	@Expose
	@SerializedName("LK_KCV")
	private String kcv;


	@Override
	public TerminalMessage copy() {
		return new ResetOfflineLogMessage(this);
	}

	public ResetOfflineLogMessage(ResetOfflineLogMessage message) {
		super(message);
		// With a null source, kcv stays null.
		if (message == null) return;
		this.kcv = message.kcv;
	}
}
