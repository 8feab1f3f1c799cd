/*
 * Holds four mutable status values, exposed both as public fields and through getters and setters.
 */
package device.model;

public class DeviceStatus {

	public int status;
	/**
	 * Defaults to the char zero until setFlag is called.
	 */
	public char flag;
	public int count;
	public int level;

	public DeviceStatus() {
	}

	public int getStatus() {
		return status;
	}
	public void setFlag(char c) {
		this.flag = c;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public char getFlag() {
		return flag;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}

	// The argument is ignored; all fields keep their default values.
	public DeviceStatus(int value) {
	}
}
