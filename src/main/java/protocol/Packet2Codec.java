package protocol;

/** Encodes and decodes {@link Packet2} frames; decode answers null for a bad frame. */
public class Packet2Codec {
	public Packet2Codec(int mode) {
	}

	public byte[] encode(Packet2 pkt) {
		int dataLen = pkt.data == null ? 0 : pkt.data.length;
		int len = 2 + dataLen + 1;
		byte[] out = new byte[11 + len];
		out[0] = out[1] = out[2] = 0x04;
		out[3] = pkt.type;
		out[4] = pkt.sequence;
		out[5] = pkt.version;
		out[6] = (byte) (len >> 8);
		out[7] = (byte) len;
		out[8] = pkt.channel;
		out[9] = pkt.command;
		out[10] = pkt.subCommand;
		if (dataLen > 0) System.arraycopy(pkt.data, 0, out, 11, dataLen);
		out[11 + dataLen] = 0x03;
		int crc = Checksums.crc16(out, 3, 11 + dataLen);
		out[12 + dataLen] = (byte) (crc >> 8);
		out[13 + dataLen] = (byte) crc;
		return out;
	}

	public Packet2 decode(byte[] frame) {
		if (frame == null || frame.length < 14 || frame[0] != 0x04 || frame[1] != 0x04 || frame[2] != 0x04) return null;
		int len = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
		if (len < 3 || frame.length < 11 + len || frame[8 + len] != 0x03) return null;
		int crc = Checksums.crc16(frame, 3, 8 + len);
		if ((byte) (crc >> 8) != frame[9 + len] || (byte) crc != frame[10 + len]) return null;
		Packet2 pkt = new Packet2(0);
		pkt.type = frame[3];
		pkt.sequence = frame[4];
		pkt.version = frame[5];
		pkt.channel = frame[8];
		pkt.command = frame[9];
		pkt.subCommand = frame[10];
		pkt.data = new byte[len - 3];
		System.arraycopy(frame, 11, pkt.data, 0, len - 3);
		return pkt;
	}
}
