/*
 * Decodes a length-prefixed block of tag-length-value entries into a map keyed by tag byte. It
 * then offers lookups by raw tag or by CardReadField code, returning the value as bytes, as a
 * big-endian int, as a string or as hex. parse must run before any getter, or every lookup finds
 * nothing.
 */
package app.card.result;

import app.codec2.LogUtil;
import app.codec3.ByteUtil;
import app.message2.MessageReader;
import java.util.HashMap;

public class TlvMap extends BaseBean {
	/**
	 * A null array gives 0, and an empty array also gives 0 because the loop never runs.
	 */
	public static int bytesToInt(byte[] b) {
		if (b != null) {
			return bytesToIntAt(b, 0, b.length);
		}
		return 0;
	}
	/**
	 * Reads bytes as an unsigned big-endian number; for example {0x01, 0x2C} gives 1*256 + 44 =
	 * 300. Four bytes with the top bit set overflow into a negative int, and beyond four bytes the
	 * high bytes shift out.
	 */
	public static int bytesToIntAt(byte[] b, int offset, int length) {
		if (b != null) {
			int result = 0;
			for (int i = 0; i < length; i++) {
				result = result * 256;
				result += (b[offset + i] & 0x000000FF);
			}
			return result;
		}
		return 0;
	}

	public HashMap<Byte, byte[]> values = new HashMap<>();

	// Each entry: 1-byte tag, 2-byte big-endian length, then the value.
	public void parse(MessageReader reader) {
		byte[] data = reader.readShortLengthBytes();
		// The loop needs three bytes for a tag and its length, so one or two trailing bytes are
		// ignored.
		for (int i = 0; i + 3 <= data.length;) {
			byte tag = data[i];
			int len = bytesToIntAt(data, i + 1, 2);
			i += 3;
			LogUtil.logWithCount("loadFromRecv len:", len, "CommTLVResult");
			// A value longer than the bytes left ends parsing, and the entries already read stay
			// in the map.
			if (len > data.length - i) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			// If a tag appears twice, the later value replaces the earlier one.
			values.put(tag, value);
			i += len;
		}
	}

	public boolean hasFlag(byte code) {
		// True only when the value decodes to exactly 1; a missing tag decodes to 0 and gives
		// false.
		return getInt(code) == 1;
	}
	public boolean isFlagSet(CardReadResult.CardReadField field) {
		return hasFlag(field.code);
	}

	public int getIntFor(CardReadResult.CardReadField field) {
		return getInt(field.code);
	}

	public byte[] getBytes(byte code) {
		if (values.containsKey(code)) {
			return values.get(code);
		}
		return null;
	}

	public int getInt(byte code) {
		// A missing tag gives 0, the same result as a stored zero value.
		return bytesToInt(getBytes(code));
	}

	public String getStringFor(CardReadResult.CardReadField field) {
		return getString(field.code);
	}
	public String getString(byte code) {
		if (getBytes(code)!= null) {
			// Decodes with the platform default charset, so non-ASCII bytes may read differently
			// on another system.
			return new String(getBytes(code));
		}
		return null;
	}

	public String getHexFor(CardReadResult.CardReadField field) {
		return getHex(field.code);
	}
	public String getHex(byte code) {
		// Returns null when the tag is absent; an empty value is still passed on for hex
		// conversion.
		byte[] data = getBytes(code);
		if (data != null) {
			return ByteUtil.bytesToHex(data, data.length * 2, 0);
		}
		return null;
	}
}
