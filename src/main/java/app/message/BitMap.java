package app.message;

import java.util.List;

/**
 * An 8583 bitmap: bit n (from 0) is the high-order-first bit n of the bytes, and field id n is
 * bit n-1.
 */
public class BitMap {

	public byte[] bytes;

	/**
	 * A bitmap over the given bytes, as read from a message.
	 */
	public BitMap(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * An empty bitmap of at least size bits, in whole bytes.
	 */
	public BitMap(int size) {
		this.bytes = new byte[size / 8 + (size % 8 > 0 ? 1 : 0)];
	}

	/**
	 * 1 when bit n is set, else 0 (also for a bit past the end).
	 */
	public int getBit(int n) {
		if (n < 0 || n / 8 >= bytes.length) {
			return 0;
		}
		return (bytes[n / 8] >> (7 - n % 8)) & 1;
	}

	/**
	 * Sets the bit of each field id (id n is bit n-1) and returns the bytes; they grow to hold the
	 * highest id.
	 */
	public byte[] encode(List<Integer> ids) {
		for (Integer id : ids) {
			int n = id - 1;
			if (n / 8 >= bytes.length) {
				byte[] grown = new byte[n / 8 + 1];
				System.arraycopy(bytes, 0, grown, 0, bytes.length);
				bytes = grown;
			}
			bytes[n / 8] |= (byte) (0x80 >> (n % 8));
		}
		return bytes;
	}
}
