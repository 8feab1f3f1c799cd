/*
 * Carries two certificate strings and a salt, each serialized by Gson under the names shown;
 * copy() duplicates all three.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class SendCertMessage extends TerminalMessage {

	@Expose
	@SerializedName("CAD_CERT")
	private String cadCert;
	
	@Expose
	@SerializedName("DEVICE_CERT")
	private String deviceCert;
	
	@Expose
	@SerializedName("SALT")
	private String salt;
	
	
	@Override
	public TerminalMessage copy() {
		return new SendCertMessage(this);
	}

	/**
	 * Written by hand so it prints deviceCert first, then cadCert and salt, and leaves out
	 * superclass fields.
	 */
	@Override
	public String toString() {
		return "SendCertMessage(deviceCert=" + getDeviceCert() + ", cadCert=" + getCadCert() + ", salt=" + getSalt() + ")";
	}

	public SendCertMessage(SendCertMessage message) {
		super(message);
		// With a null source, all three fields stay null.
		if (message == null) return;
		this.cadCert = message.cadCert;
		this.deviceCert = message.deviceCert;
		this.salt = message.salt;
	}
}
