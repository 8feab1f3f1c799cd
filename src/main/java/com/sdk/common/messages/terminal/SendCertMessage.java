package com.sdk.common.messages.terminal;

import kg.ExportName;
import kg.Exposed;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Exports CAD_CERT, DEVICE_CERT and SALT. All three are copied together and stay null for a null
 * source.
 */
@Getter
@Setter
@NoArgsConstructor
public class SendCertMessage extends TerminalMessage {

	@Exposed
	@ExportName("CAD_CERT")
	private String cadCert;
	
	@Exposed
	@ExportName("DEVICE_CERT")
	private String deviceCert;
	
	@Exposed
	@ExportName("SALT")
	private String salt;
	
	
	@Override
	public TerminalMessage copy() {
		return new SendCertMessage(this);
	}

	@Override
	public String toString() {
		return "SendCertMessage(deviceCert=" + getDeviceCert() + ", cadCert=" + getCadCert() + ", salt=" + getSalt() + ")";
	}

	public SendCertMessage(SendCertMessage message) {
		super(message);
		if (message == null) return;
		this.cadCert = message.cadCert;
		this.deviceCert = message.deviceCert;
		this.salt = message.salt;
	}
}
