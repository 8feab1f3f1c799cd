package protocol;

/**
 * One frame of the 01-12/01-15 link (decoded by comm.frame.StateFrameReader): 01, 0x12 with a
 * one-byte length or 0x15 with a two-byte length, type, length, body = device, command, tag (in
 * an answer: the status), data; then 03 and the XOR of the bytes from type through the 03.
 */
public class Frame {
	public byte type;
	public byte device;
	public byte command;
	public byte tag;
	public byte status;
	public byte[] data;

	public Frame(int mode) {
	}
}
