/*
 * Result pairing an int length with a byte array; setLength and setData are independent, so length
 * is never derived from or checked against data.
 */
package app.card.result;

public class LengthBytes extends BaseBean {
	public void setLength(int value) {
		length = value;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public int length;

	public byte[] data;
}
