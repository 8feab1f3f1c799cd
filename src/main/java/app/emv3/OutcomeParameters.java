/*
 * Unpacks an eight-byte outcome record into named byte fields, and names byte values to compare
 * them with. The constructor maps bytes by position; toString lists every field as signed decimal.
 */
package app.emv3;

import java.io.Serializable;

public class OutcomeParameters implements Serializable
{

	/**
	 * Several names share a value (0x10 is FLAG_10, CVM_10, STATUS_10 and START_10), so an
	 * equality test shows only the value, not which name was meant. FLAG_80 to FLAG_08 are single
	 * bits suited to masking.
	 */
	public final static byte CVM_F0 = (byte) 0xF0;

	public final static byte FLAG_80 = (byte) 0x80;

	public final static byte FLAG_40 = (byte) 0x40;

	public final static byte FLAG_20 = (byte) 0x20;

	public final static byte FLAG_10 = (byte) 0x10;

	public final static byte FLAG_08 = (byte) 0x08;

	public final static byte CVM_10 = 0x10;
	public final static byte CVM_20 = 0x20;
	public final static byte CVM_30 = 0x30;
	public final static byte STATUS_10 = 0x10;
	public final static byte STATUS_20 = 0x20;
	public final static byte STATUS_30 = 0x30;
	public final static byte STATUS_40 = 0x40;

	public final static byte STATUS_50 = 0x50;
	public final static byte STATUS_60 = 0x60;
	public final static byte STATUS_70 = 0x70;

	public final static byte STATUS_80 = (byte) 0x80;
	public final static byte STATUS_90 = (byte) 0x90;
	public final static byte STATUS_A0 = (byte) 0xA0;

	public final static byte STATUS_F0 = (byte) 0xF0;
	public final static byte START_00 = (byte) 0x00;

	public final static byte START_10 = (byte) 0x10;
	public final static byte START_20 = (byte) 0x20;
	public final static byte START_30 = (byte) 0x30;

	public final static byte START_F0 = (byte) 0xF0;

	public final static byte CVM_00 = (byte) 0x00;

	/**
	 * The fields are public and not final, so callers may change them after construction.
	 */
	public byte status;
	public byte start;
	public byte onlineResponseData;
	public byte cvm;
	public byte presence;

	
	public byte alternateInterfacePreference;
	public byte fieldOffRequest;
	public byte removalTimeout;

	/**
	 * d needs at least eight bytes or an ArrayIndexOutOfBoundsException follows; bytes after index
	 * 7 are ignored.
	 */
	public OutcomeParameters(byte[] d) {
		status = d[0];
		start = d[1];
		onlineResponseData = d[2];
		cvm = d[3];
		presence = d[4];

		alternateInterfacePreference = d[5];
		fieldOffRequest = d[6];
		removalTimeout = d[7];
	}

	@Override
	public String toString() {
		// StringBuilder.append(byte) prints signed decimal, so a status of 0x80 shows as
		// Status=-128 and 0x10 shows as 16.
		return android.support.v4.media.MediaFormatter.appendAndBuild(new StringBuilder("OutcomeParameterSet [Status=").append(status)
			.append(", Start=").append(start)
			.append(", OnlineResponseData=").append(onlineResponseData)
			.append(", CVM=").append(cvm)
			.append(", Presence=").append(presence)
			.append(", AlternateInterfacePreference=").append(alternateInterfacePreference)
			.append(", FieldOffRequest=").append(fieldOffRequest)
			.append(", RemovalTimeout="), removalTimeout, "]");
	}
}
