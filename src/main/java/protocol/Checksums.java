package protocol;

/** Check values of the frame codecs. */
public class Checksums {
	/** XOR of data[from..to] (both ends included). */
	public static byte xor(byte[] data, int from, int to) {
		int r = 0;
		for (int i = from; i <= to; i++) r ^= data[i];
		return (byte) r;
	}

	/** CRC-16/CCITT (poly 0x1021, start 0xFFFF) of data[from..to] (both ends included). */
	public static int crc16(byte[] data, int from, int to) {
		int crc = 0xFFFF;
		for (int i = from; i <= to; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}
}
