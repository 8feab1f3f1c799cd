package comm.frame;

import java.nio.ByteBuffer;

/**
 * 短帧数据解析<br/>
 * 帧数据格式: <code>02 + L1 + L0 + DATA(L-1 Byte) + 03 + 1 Byte</code><br/>
 * L1+L0: (2 Byte) 当前帧的数据域长度 L, 高字节在前、低字节在后.
 */
public class ShortFrameReader extends FrameReader {
	public ShortFrameReader() {
		super();
	}

	public ShortFrameReader(Transport transport) {
		super(transport);
	}

	public ShortFrameReader(Transport transport, int mode) {
		super(transport);
	}

	/******************************************************************************/

	/**
	 * 删除冲过的字节.
	 * @param buffer position~limit之间是有效字节.
	 */
	@Override
	public boolean parseFrame(ByteBuffer buffer) {
		byte[] head = new byte[3], tail = new byte[2];
		int dataLen = 0;
		if (buffer.limit() > 0) {
			// FrameReader leaves position at limit between ticks; parse from the start.
			buffer.position(0);
		}
		if (buffer.limit() < 3) {
			return false;
		}

		buffer.get(head);
		// compact drops the bytes before position; flip leaves the rest at index 0.
		if (head[0] != 0x02) {
			dropFirstByte(buffer);
			return false;
		}
		// Big-endian length: 00 05 gives 5, so the frame is 3 + 4 + 2 = 9 bytes, i.e. 4 + L.
		dataLen = ((head[1] << 8) & 0xFF00) | (head[2] & 0xFF);
		if (dataLen < 1) { // 数据域至少包含 1 字节, 丢弃无效帧头
			buffer.compact();
			buffer.flip();
			return false;
		}
		if (4 + dataLen > buffer.capacity()) {
			dropFirstByte(buffer);
			return false;
		}
		if (buffer.limit() < 4 + dataLen) {
			util3.Logger.debug("buffer.limit() = {}, dataLen = {}", buffer.limit(), dataLen);
			return false;
		}

		byte[] data = new byte[dataLen - 1];
		buffer.get(data);
		buffer.get(tail);
		if (tail[0] == 0x03) {
			// position now sits at the frame end, which FrameReader takes as the frame length.
			return true;
		}
		dropFirstByte(buffer);
		return false;
	}
}
