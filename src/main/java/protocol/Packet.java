package protocol;

/**
 * One STX frame of the card-reader/pinpad link (decoded by comm.frame.ShortFrameReader):
 * 02, length (2 bytes, big-endian: body + 1), body = type, flag, command, data; then 03 and the
 * XOR of the length bytes through the 03.
 */
public class Packet {
	public byte type;
	public byte flag;
	public byte command;
	public byte[] data;

	public Packet(int mode) {
	}
}
