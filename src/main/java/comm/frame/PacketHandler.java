package comm.frame;

import protocol.Packet;
import protocol.PacketCodec;

/**
 * 发包, 收到通知, 包解码.
 * 功能: 1. 将通道上的数据解码为 Packet; 2. 编码 Packet, 写入通道
 */
public abstract class PacketHandler implements FrameListener {
	public Transport transport;

	public PacketHandler(Transport transport) {
		super();
		this.transport = transport;
	}

	@Override
	public void onData(byte[] data) {
		Packet pkt = new PacketCodec(0).decode(data);
		// Frames the codec cannot decode are dropped without reaching handlePacket.
		if (pkt == null) {
			return;
		}
		handlePacket(pkt);
	}

	public abstract void handlePacket(Packet pkt);

	/**
	 * 发送一个 pkt.
	 * @param pkt 待发送的包
	 * @return 通道的发送结果; pkt 为 null 时返回 -2
	 */
	public int sendPacket(Packet pkt) {
		PacketCodec protocol = new PacketCodec(0);
		// A null packet returns -2 before encoding, so nothing is written to the transport.
		if (pkt == null) {
			return -2;
		}
		byte[] data = protocol.encode(pkt);

		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}

	public int sendBytes(byte[] data) {
		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}
}
