package comm.frame;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * 状态帧数据解析
 * 数据格式:
 * 01: 1 Byte(Start), 其后重复的 01 被跳过
 * 02: 1 Byte(Command): 0x12/0x13/0x15
 * 03: 1 Byte
 * 04: 1 or 2 Byte(Len), 仅 0x15 为 2 Byte; Int by Motorola format(MSB -> LSB)
 * 05: Len 个字节的数据
 * 06: 1 Byte(Stop) 0x03
 * 07: 1 Byte
 * 命令 0x13 在 Command 之后只有 2 Byte.
 */
public class StateFrameReader extends FrameReader {

	public StateFrameReader() {
		super();
	}

	public StateFrameReader(Transport transport) {
		super(transport);
	}

	public StateFrameReader(Transport transport, int mode) {
		super(transport);
	}

	/*****************************************************************************************/

	/**
	 * 删除冲过的字节.
	 * @param buffer position~limit之间是有效字节.
	 */
	@Override
	public boolean parseFrame(ByteBuffer buffer) {
		int step = 0, LL = 0;
		byte cmd = 0; // 记录 cmd 用来检查上次[步骤]内的 data
		byte[] array = null;

		if (buffer.limit() > 0) {
			// Restarts at index 0 whenever there is data, since FrameReader leaves position at
			// limit between calls.
			buffer.position(0); // 从头开始解析
		}

		while (buffer.hasRemaining()) {
			byte data = buffer.get();

			switch (step) {
			case 0:
				// Non-start bytes are dropped one at a time: compact removes only the byte just
				// read.
				if (data != 0x01) {
					util3.Logger.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, step));
					buffer.compact();
					buffer.flip();
					continue;
				}
				break;
			case 1:
				// Repeated start bytes keep step at 1.
				if (data == 0x01) {
					continue;
				}

				if (!(data == 0x12 || data == 0x13 || data == 0x15)) {
					util3.Logger.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, step));
					buffer.compact();
					buffer.flip();
					step = 0; // 帧头已丢弃, 重新寻找起始字节
					continue;
				}

				cmd = data;
				break;
			case 2:
				if (cmd == 0x13) {
					// Command 0x13 frames are 01 13 xx xx; step 6 consumes the second byte after
					// the command and returns true.
					step = 6;
					continue;
				}
				break;
			case 3:
				if (cmd == 0x15) {
					if (buffer.limit() == buffer.position()) {
						util3.Logger.info("Len byte not receive over {}, {}", buffer.limit(), buffer.position());
						return false; // 长度字节未收全, 等待后续数据
					}
					// Two-byte big-endian length for 0x15: 01 2C gives 300.
					LL = ((data & 0xFF) << 8) + (buffer.get() & 0xFF);
				} else {
					LL = data & 0xFF; // 消除 Sign
				}
				util3.Logger.info("rxLen = {}", LL);
				if (LL < 1) { // 数据至少包含 1 字节, 丢弃无效帧头
					buffer.compact();
					buffer.flip();
					return false;
				}
				array = new byte[LL];
				break;
			case 4:
				util3.Logger.info("position {}, {}", buffer.limit(), buffer.position());
				// The first data byte was already read at the top of the loop, so only LL - 1 more
				// are needed.
				if (buffer.limit() < buffer.position() + LL - 1) {
					util3.Logger.info("Not receive over {}, {}", buffer.limit(), LL);
					return false; // 数据未收全, 等待后续数据
				}
				buffer.get(array, 1, LL - 1);
				break;
			case 5: // 最尾是不是 03
				if (data == 0x03) {
					break; // 符合
				}
				dropFirstByte(buffer); // 丢弃起始字节, 从其后重新寻找帧头
				return false; // 不同步, 重新开始.
			case 6: // MUST LAST CASE
				util3.Logger.info("position = {}, limit = {}", buffer.position(), buffer.limit());
				// position is the frame end: LL + 6 bytes for 0x12, LL + 7 for 0x15, plus any
				// repeated start bytes.
				return true;
			default: // never case
				continue;
			}
			step++;
		}
		return false;
	}
}
