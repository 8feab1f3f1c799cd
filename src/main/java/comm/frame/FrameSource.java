package comm.frame;

/**
 * 消息源, 将数据帧通知给 {@link FrameListener}.
 */
public interface FrameSource {
	void dispatch(byte[] data);

	/**
	 * FrameReader starts receiving on the first add and stops on the last removal.
	 */
	void addListener(FrameListener l);
	void removeListener(FrameListener l);
}
