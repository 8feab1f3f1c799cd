/*
 * Declares buffer reads and writes, state queries, status application and reset; implementations
 * define the meaning of the int results.
 */
package device.model;

public interface PrinterHandler {
	public int writeBuffer(byte[] data, int offset);

	public int writeBufferTimed(byte[] data, int timeout, long offset);

	public int getState();

	public int applyStatus(DeviceStatus state);

	public int readBuffer(byte[] data, int length);

	public void reset();
	
}
