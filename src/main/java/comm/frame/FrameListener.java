package comm.frame;

/**
 * 一个帧数据的监听
 */
public interface FrameListener {
	/**
	 * 一个数据帧时通知.
	 * @param data 数据帧
	 */
	void onData(byte[] data);
}
