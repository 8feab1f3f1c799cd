/*
 * Decodes a user-interface request record from a byte buffer at fixed offsets: two single bytes, a
 * qualifier byte, and four multi-byte fields turned into hex text with ByteUtil.toHexString. The
 * constants name byte values for those fields, and toString lists all fields.
 */
package app.emv3;

import java.io.Serializable;

import android.support.v4.media.MediaFormatter;
import app.util.ByteUtil;

public class UserInterfaceRequest implements Serializable
{
	
	/**
	 * Values repeat across groups (0x09 is both CODE_09 and MESSAGE_09; 0x03 is MESSAGE_03,
	 * RESULT_03 and STATUS_03), so a raw field value can't tell which name was meant.
	 */
	public final static byte MESSAGE_22 = 0x22;
	public final static byte MESSAGE_23 = 0x23;
	public final static byte MESSAGE_24 = 0x24;
	public final static byte CODE_09 = 0x09;
	public final static byte CODE_0A = 0x0A;
	public final static byte CODE_0B = 0x0B;
	public final static byte CODE_0C = 0x0C;
	public final static byte CODE_0D = 0x0D;
	public final static byte CODE_0E = 0x0E;
	public final static byte MESSAGE_20 = 0x20;
	public final static byte MESSAGE_21 = 0x21;
	
	
	public final static byte MESSAGE_15 = 0x15;
	public final static byte MESSAGE_16 = 0x16;
	public final static byte MESSAGE_17 = 0x17;
	public final static byte MESSAGE_1A = 0x1A;
	public final static byte MESSAGE_1B = 0x1B;
	public final static byte MESSAGE_1C = 0x1C;
	public final static byte MESSAGE_1D = 0x1D;
	public final static byte MESSAGE_1E = 0x1E;
	
	
	public final static long SERIAL_VERSION = 1L;
	public final static byte MESSAGE_03 = 0x03;
	public final static byte MESSAGE_04 = 0x04;
	public final static byte MESSAGE_05 = 0x05;
	public final static byte MESSAGE_06 = 0x06;
	public final static byte MESSAGE_07 = 0x07;
	public final static byte MESSAGE_08 = 0x08;
	public final static byte MESSAGE_09 = 0x09;
	
	
	public final static byte PARAM_34 = 0x34;
	public final static byte PARAM_3A = 0x3A;
	public final static byte PARAM_10 = 0x10;
	public final static byte PARAM_18 = 0x18;
	/**
	 * As Java bytes these hold -4 to -1, so compare them with a byte field, not with an unsigned
	 * int such as 0xFC (252), which never equals -4.
	 */
	public final static byte RESULT_FC = (byte)0xFC;
	public final static byte RESULT_FD = (byte)0xFD;
	public final static byte RESULT_FE = (byte)0xFE;
	public final static byte RESULT_FF	= (byte)0xFF;
	public final static byte RESULT_00	= 0x00;
	public final static byte RESULT_01	= 0x01;
	public final static byte RESULT_02	= 0x02;
	public final static byte RESULT_03	= 0x03;
	public final static byte RESULT_04	= 0x04;
	public final static byte RESULT_05	= 0x05;
	
	
	public final static byte QUALIFIER_00 = 0x00;
	public final static byte QUALIFIER_10 = 0x10;
	public final static byte QUALIFIER_20 = 0x20;
	public final static byte STATUS_00 = 0x00;
	public final static byte STATUS_01 = 0x01;
	public final static byte STATUS_02 = 0x02;
	public final static byte STATUS_03 = 0x03;
	
	public final static byte STATUS_04 = 0x04;
	public final static byte STATUS_05 = 0x05;
	public final static byte STATUS_06 = 0x06;
	public final static byte STATUS_07 = 0x07;
	public final static byte STATUS_08 = 0x08;
	public final static byte STATUS_09 = 0x09;
	public final static byte STATUS_0A = 0x0A;
	public final static byte STATUS_0B = 0x0B;
	public final static byte STATUS_0C = 0x0C;
	public final static byte STATUS_0D = 0x0D;
	
	
	public byte messageIdentifier;
	public byte status;
	public String holdTime;
	public String languagePreference;
	public byte valueQualifier;
	public String value;
	public String currencyCode;
	
	
	/**
	 * Leaves the byte fields at 0 and the strings null; toString then prints "null" for HoldTime,
	 * LanguagePreference and Value.
	 */
	public UserInterfaceRequest()
	{
		
	}
	
	@Override
	public String toString() {
		return MediaFormatter.appendAndBuild(new StringBuilder("UserInterfaceRequestData [MessageIdentifier=").append(messageIdentifier)
			.append(", Status=").append(status)
			.append(", HoldTime=").append(holdTime)
			.append(", LanguagePreference=").append(languagePreference)
			.append(", ValueQualifier=").append(valueQualifier)
			.append(", Value=").append(value)
			.append(", CurrencyCode="), currencyCode, "]");
	}
	
	/**
	 * Layout: d[0] identifier, d[1] status, d[2..4] hold time, d[5..12] language preference, d[13]
	 * qualifier, d[14..19] value, d[20..21] currency code. The layout spans 22 bytes; shorter
	 * input fails by index 13 at the latest.
	 */
	public UserInterfaceRequest(byte[] d)
	{
		messageIdentifier = d[0];
		status = d[1];
		// The third argument is a byte count, as in the whole-array call in EmvCardData, so this
		// reads 3 bytes starting at index 2.
		holdTime = ByteUtil.toHexString(d, 2, 3);
		languagePreference = ByteUtil.toHexString(d, 5, 8);
		valueQualifier = d[13];
		value = ByteUtil.toHexString(d, 14, 6);
		currencyCode = ByteUtil.toHexString(d, 20, 2);
	}
}
