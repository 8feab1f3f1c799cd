package comm.frame;

import java.nio.ByteBuffer;

/**
 * 以 04 04 04 开头的数据帧解析<br/>
 * 帧数据格式: {04 04 04 AA} xx xx DD DD CC [BB ...] {03 xx xx}<br/>
 * 花括号: 固定字节。<br/>
 * DD: 数据长度 L, 高字节在前。支持最大长度为 65535（0xffff）。<br/>
 * BB: 数据, 共 L-1 个字节。<br/>
 * AA 为 0x01 且 CC 为 0x00 时, 丢弃缓冲区内的数据。
 */
public class TripleFrameReader extends FrameReader {
	public TripleFrameReader() {
		super();
	}

	public TripleFrameReader(Transport transport) {
		super(transport);
	}

	public TripleFrameReader(Transport transport, int mode) {
		super(transport);
	}

	/******************************************************************************/

	/**
	 * 删除冲过的字节.
	 * @param buffer position~limit之间是有效字节.
	 */
	@Override
	public boolean parseFrame(ByteBuffer buffer) {
		byte[] head = new byte[12], tail = new byte[3];
		int dataLen = 0;
		if (buffer.limit() > 0) {
			// FrameReader leaves position at limit between ticks; parse from the start.
			buffer.position(0);
		}
		if (buffer.limit() < 12) {
			return false;
		}

		buffer.get(head, 0, 3);
		// A mismatch discards the first byte, via compact and flip.
		if (head[0] != 0x04 || head[1] != 0x04 || head[2] != 0x04) {
			dropFirstByte(buffer);
			return false;
		}

		buffer.get(head, 3, 6);
		// head[3] is AA and head[8] is CC. limit - 9 is everything after a header starting at
		// index 0, so compact leaves the buffer empty.
		if (head[3] == 0x01 && (head[8] & 0xFF) == 0) { // 丢弃缓冲区内的数据
			byte[] data = new byte[buffer.limit() - 9];
			buffer.get(data);

			buffer.compact();
			buffer.flip();
			return false; // 返回false, 继续接收新数据.
		}

		// Big-endian: 01 00 gives 256. A frame is 9 header bytes, L - 1 data bytes and 3 tail
		// bytes, 11 + L in all; true leaves position there.
		dataLen = ((head[6] & 0xFF) << 8) + (head[7] & 0xFF);
		if (dataLen < 1) { // 数据域至少包含 1 字节, 丢弃无效帧头
			buffer.compact();
			buffer.flip();
			return false;
		}
		if (buffer.limit() < 11 + dataLen) {
			util3.Logger.debug("dataLen = {}; buffer.limit() = {}", dataLen, buffer.limit());
			return false;
		}

		byte[] data = new byte[dataLen - 1];
		buffer.get(data);
		buffer.get(tail);
		if (tail[0] == 0x03) {
			return true;
		}
		buffer.compact();
		buffer.flip();
		return false;
	}
}
