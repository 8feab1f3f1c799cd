package protocol;

/** Encodes and decodes {@link Frame}s; decode answers null for a bad frame. */
public class FrameCodec {
	public FrameCodec(int mode) {
	}

	public byte[] encode(Frame frame) {
		int dataLen = frame.data == null ? 0 : frame.data.length;
		int len = 3 + dataLen;
		boolean shortForm = len <= 0xFF;
		int head = shortForm ? 4 : 5;
		byte[] out = new byte[head + len + 2];
		out[0] = 0x01;
		out[1] = shortForm ? (byte) 0x12 : (byte) 0x15;
		out[2] = frame.type;
		if (shortForm) {
			out[3] = (byte) len;
		} else {
			out[3] = (byte) (len >> 8);
			out[4] = (byte) len;
		}
		out[head] = frame.device;
		out[head + 1] = frame.command;
		out[head + 2] = frame.tag;
		if (dataLen > 0) System.arraycopy(frame.data, 0, out, head + 3, dataLen);
		out[head + len] = 0x03;
		out[head + len + 1] = Checksums.xor(out, 2, head + len);
		return out;
	}

	public Frame decode(byte[] bytes) {
		if (bytes == null || bytes.length < 7 || bytes[0] != 0x01) return null;
		boolean shortForm = bytes[1] == 0x12;
		if (!shortForm && bytes[1] != 0x15) return null;
		int head = shortForm ? 4 : 5;
		int len = shortForm ? bytes[3] & 0xFF : ((bytes[3] & 0xFF) << 8) | (bytes[4] & 0xFF);
		if (len < 3 || bytes.length < head + len + 2 || bytes[head + len] != 0x03) return null;
		if (Checksums.xor(bytes, 2, head + len) != bytes[head + len + 1]) return null;
		Frame frame = new Frame(0);
		frame.type = bytes[2];
		frame.device = bytes[head];
		frame.command = bytes[head + 1];
		frame.tag = bytes[head + 2];
		frame.status = frame.tag;
		frame.data = new byte[len - 3];
		System.arraycopy(bytes, head + 3, frame.data, 0, len - 3);
		return frame;
	}
}
