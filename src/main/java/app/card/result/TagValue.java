/*
 * Holds one value whose type byte decides both how readValue reads it from the reader and how
 * toString prints it: as an int for some types and as bytes for others. The type must be set
 * before readValue or toString is called.
 */
package app.card.result;

import app.codec3.ByteUtil;
import app.message2.MessageReader;

public class TagValue extends BaseBean {
	public int intValue;
	public byte[] bytes;

	public byte type;

	public TagValue() {
	}

	public byte getType() {
		return  type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	// Types 3 and 7 carry byte arrays, the other known types carry integers.
	public void readValue(MessageReader reader) {
		// A type outside 1–12 matches no case, so nothing is read, the reader does not advance,
		// and intValue and bytes keep their old values.
		switch (type) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				intValue = reader.readInt();
				break;

			case 3:
			case 7:
				bytes = reader.readShortLengthBytes();
				break;

		}
	}

	public void setBytes(byte[] value) {
		bytes = value;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getIntValue() {
		return intValue;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For a type 3 or 7 the bytes print as hex, and for a type outside 1–12 the result is an
		// empty string.
		switch (type) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				sb.append(Integer.toString(intValue));
				break;


			case 3:
			case 7:
				sb.append(ByteUtil.toHexString(bytes));
				break;

		}
		return sb.toString();
	}
}
