package protocol;

/**
 * One frame of the 04-04-04 link (decoded by comm.frame.TripleFrameReader): 04 04 04, type
 * (0 request, 1 acknowledgement), sequence, version, length (2 bytes, big-endian: content + 1),
 * channel, content = command, subCommand, data; then 03 and a CRC-16 (big-endian) of the bytes
 * from type through the 03.
 */
public class Packet2 {
	public byte type;
	public byte sequence;
	public byte version;
	public byte channel;
	public byte command;
	public byte subCommand;
	public byte[] data;

	public Packet2(int mode) {
	}
}
