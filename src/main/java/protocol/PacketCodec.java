package protocol;

/**
 * Encodes and decodes {@link Packet} frames; decode answers null for anything that is not one
 * whole, well-formed frame.
 */
public class PacketCodec {
	public PacketCodec(int mode) {
	}

	public byte[] encode(Packet pkt) {
		int dataLen = pkt.data == null ? 0 : pkt.data.length;
		int len = 3 + dataLen + 1;
		byte[] out = new byte[len + 4];
		out[0] = 0x02;
		out[1] = (byte) (len >> 8);
		out[2] = (byte) len;
		out[3] = pkt.type;
		out[4] = pkt.flag;
		out[5] = pkt.command;
		if (dataLen > 0) System.arraycopy(pkt.data, 0, out, 6, dataLen);
		out[6 + dataLen] = 0x03;
		out[7 + dataLen] = Checksums.xor(out, 1, 6 + dataLen);
		return out;
	}

	public Packet decode(byte[] frame) {
		if (frame == null || frame.length < 8 || frame[0] != 0x02) return null;
		int len = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
		if (len < 4 || frame.length < len + 4 || frame[len + 2] != 0x03) return null;
		if (Checksums.xor(frame, 1, len + 2) != frame[len + 3]) return null;
		Packet pkt = new Packet(0);
		pkt.type = frame[3];
		pkt.flag = frame[4];
		pkt.command = frame[5];
		pkt.data = new byte[len - 4];
		System.arraycopy(frame, 6, pkt.data, 0, len - 4);
		return pkt;
	}
}
