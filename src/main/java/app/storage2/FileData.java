/*
 * Mutable holder pairing a byte array with a count of valid bytes, as returned by
 * FilesUtils.readFileData.
 */
package app.storage2;

public class FileData {

	public byte[] data;

	public long length;

	public FileData() {
	}

	public byte[] getData() {
		return this.data;
	}

	public long getLength() {
		return this.length;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public FileData(int ignored) {
	}
}
