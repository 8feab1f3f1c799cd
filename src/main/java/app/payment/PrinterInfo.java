/*
 * Holds a printer's name, MAC string, int type and id, and renders them in two text formats.
 */
package app.payment;

public class PrinterInfo {
	public String name;
	public String mac;
	public int type;
	/**
	 * Type constants 1 to 4; setType stores any int without checking it against them.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public int id;

	public PrinterInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds a one-line text with bracketed values, where a null name or mac appears as null; for
	 * example, name P1, type 2, id 0 and mac null give PrinterName:[P1] type:[2] id:[0]
	 * mac:[null].
	 */
	public String describe() {
		StringBuilder builder = new StringBuilder();
		builder.append("PrinterName:[").append(name).append("] ");
		builder.append("type:[").append(type).append("] ");
		builder.append("id:[").append(id).append("] ");
		builder.append("mac:[").append(mac).append("]");
		return builder.toString();
	}

	/**
	 * Uses a different order and format from describe, namely type, name, mac, id; the same
	 * printer gives PrinterInfo [type=2, name=P1, mac=null, id=0].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PrinterInfo [");
		builder.append("type=").append(type).append(", ");
		builder.append("name=").append(name).append(", ");
		builder.append("mac=").append(mac).append(", ");
		builder.append("id=").append(id).append("]");
		return builder.toString();
	}

	public PrinterInfo(int i) {
	}

}
