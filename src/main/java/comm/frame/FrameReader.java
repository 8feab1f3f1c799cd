/*
 * Polls a Transport on one scheduled thread and collects the received bytes in a shared 5 KB
 * buffer. The subclass's parseFrame decides whether a whole frame sits at the front of that
 * buffer, and each complete frame is dispatched to every listener. Adding the first listener
 * starts polling, and removing the last one stops it and empties the buffer. The task and
 * stopReceiving both lock on the buffer object.
 */
package comm.frame;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 数据帧的读取、解析、通知。<br/>
 * 先将通道数据保存到缓冲区; 再调用 {@link #parseFrame(ByteBuffer)} 判定缓冲区是否满足一帧数据; 通知{@link FrameListener#onData(byte[])}.
 */
public abstract class FrameReader implements FrameSource {
	public List<FrameListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<FrameListener>();
	public ScheduledExecutorService executor = null;
	/**
	 * Between ticks the unparsed bytes sit in [0, limit) with position at limit, so the next put
	 * appends after them.
	 */
	public ByteBuffer buffer = ByteBuffer.allocate(1024 * 5);
	public Transport transport;
	public int initialDelay = 10, period = 50;// 接收任务的首次延迟和周期, 单位毫秒.

	public FrameReader() {
	}

	public FrameReader(Transport transport) {
		super();
		this.transport = transport;
	}

	/*****************************************************************************************/
	/**
	 * 解析帧, 检查完整帧, 删除无效字节.
	 * @param buffer 缓冲区 ; 参数内要可读的字节. position~limit之间.
	 * @return true=有一整帧返回上面; 如果出现无效字节或者不完整, 返回false等待读取后继数据.
	 */
	public abstract boolean parseFrame(ByteBuffer buffer);

	/**
	 * Drops the byte at index 0 and leaves the rest, up to limit, readable from index 0.
	 */
	protected static void dropFirstByte(ByteBuffer buffer) {
		buffer.position(1);
		buffer.compact();
		buffer.flip();
	}

	/*****************************************************************************************/

	@Override
	public void dispatch(byte[] data) {
		for (FrameListener l : listeners) {
			l.onData(data); // 异常就不捕获了
		}
	}

	@Override
	public void addListener(FrameListener l) {
		listeners.add(l);
		if (listeners.size() == 1 && executor == null) {
			startReceiving();
		}
	}

	@Override
	public void removeListener(FrameListener l) {
		if (listeners.size() == 0) {
			return;
		}
		listeners.remove(l);
		if (listeners.size() == 0) {
			// 停止线程
			stopReceiving();
		}
	}

	public void clearListeners() {
		if (listeners.size() == 0) {
			return;
		}
		stopReceiving();
		listeners.clear();
	}

	/**
	 * Only startReceiving reads these values, so a change applies the next time receiving starts.
	 */
	public void setTiming(int initialDelay, int period) {
		this.period = period;
		this.initialDelay = initialDelay;
	}

	public final void startReceiving() {
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, "receive comm");
			}
		});

		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				synchronized (buffer) {
				try {
				byte[] buf = new byte[1024];
				int dataLen = transport.read(buf, buf.length);
				// A fresh or cleared buffer has limit equal to capacity. After everything has been
				// consumed, compact and flip leave limit 0.
				if (dataLen == 0 && (buffer.limit() == buffer.capacity() || buffer.limit() == 0)) { // 没有新数据, buffer内也没有待解析的数据.
					return;
				}
				util3.Logger.debug("dataLen: {}, limit = {}", dataLen, buffer.limit());
				if (dataLen == -1) {
					stopReceiving(); // 设备已经物理断开, 停止接收数据.
					return;
				}

				// Example: capacity 5120, position 5000 and dataLen 200 would need 5200 bytes, so
				// the pending bytes are dropped and the new data starts at index 0.
				if (buffer.capacity() < buffer.position() + dataLen) {
					buffer.clear();
				}

				if (dataLen > 0) { // 把收到的数据合并到buffer
					byte[] rcv = java.util.Arrays.copyOfRange(buf, 0, dataLen);
					util3.Logger.debug("接收: {}", util3.HexUtil.toHexString(rcv));

					if (buffer.isReadOnly()) {
						util3.Logger.info("buffer.isReadOnly");
						buffer.flip();
					}
					buffer.limit(buffer.capacity());
					buffer.put(rcv);
					buffer.flip();
				}

				// On true, position ends just past the frame. Example: with limit 20 and position
				// 12, bytes 0–11 are copied out, and compact plus flip leave the other 8 bytes at
				// index 0 with limit 8.
				if (parseFrame(buffer)) {
					byte[] rcv = new byte[buffer.position()];
					buffer.position(0);
					buffer.get(rcv);

					buffer.compact();
					buffer.flip();

					util3.Logger.debug("notify position: {}, limit = {}", buffer.position(), buffer.limit());
					dispatch(rcv);
				} else {
					util3.Logger.info("parseFrame false");
				}

				if (buffer.limit() > 0) {
					buffer.position(buffer.limit());
				}
				} catch (RuntimeException e) {
					util3.Logger.info("receive failed: " + e);
					buffer.clear();
				}
				}
			}
		}, initialDelay, period, TimeUnit.MILLISECONDS);
	}

	public final void stopReceiving() {
		if (executor != null) {
			executor.shutdownNow();
		}
		executor = null;
		synchronized (buffer) {
			buffer.clear();
		}
	}
}
