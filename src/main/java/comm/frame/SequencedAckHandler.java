/*
 * Decodes Packet2 data and passes a packet on only when it belongs to the exchange started by the
 * last sendPacket. A packet must match lastSent's sequence. If it is an ack (type 1), it goes
 * straight to handlePacket. Otherwise its command and subCommand must also match, and a type 0
 * packet gets an ack sent back before it is handled.
 */
package comm.frame;

import protocol.Packet2;
import protocol.Packet2Codec;

/**
 * 功能: 
 * 1. 将通道上的数据解码为 Packet2
 * 2. 发包(所以要记录通讯的序列号)
 * 3. 如果要回复ack, 也在内部处理(保证session id)
 */
public abstract class SequencedAckHandler implements FrameListener {
	public Transport transport;
	public Packet2 lastSent;

	public SequencedAckHandler(Transport transport) {
		super();
		this.transport = transport;
	}

	private int sendBytes(byte[] data) {
		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}

	@Override
	public void onData(byte[] data) {
		Packet2 pkt = new Packet2Codec(0).decode(data);
		// Until sendPacket has run, every incoming packet is dropped.
		if (pkt == null || lastSent == null) {
			return;
		}

		if (lastSent.sequence != pkt.sequence) {
			util3.Logger.debug(String.format("会话序列号 send %02X ; receive: %02X", lastSent.sequence, pkt.sequence));
			return;
		}

		if (pkt.type == 1) { // 收到确认包
			util3.Logger.info("received ack = {}", new String(new byte[] { pkt.command, pkt.subCommand }));
			handlePacket(pkt);
			return;
		}
		if (lastSent.command != pkt.command || lastSent.subCommand != pkt.subCommand) {
			util3.Logger.info(String.format("cmd 不相同 send: %02X%02X ; receive: %02X%02X", lastSent.command,
					lastSent.subCommand, pkt.command, pkt.subCommand));
			return;
		}

		if (pkt.type == 0) { // 收到确认请求
			// The ack goes out before handlePacket runs, so it is sent even if the handler throws.
			sendBytes(buildAck(pkt));
			util3.Logger.info("send ack");
		}

		handlePacket(pkt);
	}

	/**
	 * 基于收到的包, 创建ack的byte[].
	 * @param pkt 收到的包, 提供会话序列号
	 */
	public final byte[] buildAck(Packet2 pkt) {
		Packet2Codec protocol = new Packet2Codec(0);

		Packet2 ack = new Packet2(0);
		ack.type = 1;
		ack.command = 0x30;
		ack.subCommand = 0x30;
		ack.sequence = pkt.sequence;

		return protocol.encode(ack);
	}

	public abstract void handlePacket(Packet2 pkt);

	/**
	 * 发送一个 pkt.
	 * @param pkt 待发送的包, 同时记录为最后发送的包
	 * @return 通道的发送结果; pkt 为 null 时返回 -2
	 */
	public int sendPacket(Packet2 pkt) {
		// This is assigned before the null check. Sending null therefore clears lastSent, and
		// onData drops all input until the next non-null send.
		this.lastSent = pkt;

		Packet2Codec protocol = new Packet2Codec(0);
		if (pkt == null) {
			return -2;
		}
		byte[] data = protocol.encode(pkt);

		util3.Logger.debug(String.format("send 会话序列号 = %02X", lastSent.sequence));
		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}
}
