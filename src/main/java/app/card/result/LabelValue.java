/*
 * Result pairing a byte code with a name; the getters and setters only read and write the public
 * fields.
 */
package app.card.result;

public class LabelValue extends BaseBean {
	public void setCode(byte code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public byte code;
	public String name;
}
