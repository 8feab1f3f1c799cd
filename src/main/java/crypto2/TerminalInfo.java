/*
 * Carries the terminal type, serial number and cipher data filled in by getTerminalInfo; a field
 * stays null when its read fails.
 */
package crypto2;

public class TerminalInfo {
    public String terminalType; // 终端类型
    public String serialNumber; // 终端序列号
    public byte[] cipherInfo; // 终端加密数据

    public TerminalInfo() {}

    public byte[] getCipherInfo() {
        return cipherInfo;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public TerminalInfo(int value) {}
}
