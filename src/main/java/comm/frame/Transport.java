package comm.frame;

/**
 * 通用 Transport
 * 1. 发送数据; 
 * 2. 读取数据; 
 * 3. 可读数据量
 * 
 * 通常用户不直接使用, 由{@link FrameReader}使用, 实现数据的解析
 */
public interface Transport {
	/**
	 * Every sender in this package passes data.length, so len covers the whole array.
	 */
	public int send(byte[] data, int len);

	/**
	 * 读取buf内的有效字节.
	 * 如果通道已经关闭, 返回-1; 设备已经断开链接返回-1上层及时发现, 停止接受读取工作.
	 * @param buf 数据缓存; len <= buf.len
	 * @param len 最多读取的字节数
	 * @return 读取的字节数, 通道关闭时返回-1
	 */
	public int read(byte[] buf, int len);
	public int available();
	public void reset();
	public void close();
}
