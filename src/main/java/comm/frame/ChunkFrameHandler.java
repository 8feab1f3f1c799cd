/*
 * Bridges a Transport and Frame objects. Each byte array passed to onData is decoded with a new
 * FrameCodec(0) and handed to the subclass's handlePacket. sendPacket encodes an outgoing frame,
 * logs it in hex and returns the transport's send result.
 */
package comm.frame;

import protocol.Frame;
import protocol.FrameCodec;

/**
 * 功能: 1. 将通道上的数据解码为 {@link Frame}; 2. 发包
 */
public abstract class ChunkFrameHandler implements FrameListener {

	public Transport transport;

	public ChunkFrameHandler(Transport transport) {
		super();
		this.transport = transport;
	}

	@Override
	public void onData(byte[] data) {
		Frame appLayerData = new FrameCodec(0).decode(data);
		handlePacket(appLayerData);
	}

	public abstract void handlePacket(Frame chunk);

	/**
	 * 发送一个 pkt.
	 * @param frame 待发送的帧
	 * @return 通道的发送结果; frame 为 null 或数据超过 65535 字节时返回 -2
	 */
	public int sendPacket(Frame frame) {
		FrameCodec protocol = new FrameCodec(0);
		if (frame == null) {
			return -2;
		}
		// A null data array passes this check. A 65536-byte payload returns -2 before anything is
		// encoded or sent.
		if (frame.data != null && frame.data.length > 65535) {
			util3.Logger.info("Send data too long = {}", frame.data.length);
			return -2;
		}
		byte[] data = protocol.encode(frame);

		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}

	public int sendBytes(byte[] data) {
		util3.Logger.info("Send data = {}", util3.HexUtil.toHexString(data));
		return transport.send(data, data.length);
	}
}
