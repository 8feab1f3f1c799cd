/*
 * Holds one TLV record (its type, length byte and payload bytes) and renders it for debug output.
 */
package tlv;

import util.Bytes;

/**
 * TLV报文指令实体类
 *
 */
public class TlvEntry {
    // 指令类型
    public int type;
    // 指令载荷数据二进制原文
    public byte[] value;
    // 长度字段
    public int length;

    public TlvEntry() {
    }

    /**
     * The argument is ignored; the fields keep their defaults.
     */
    public TlvEntry(int ignored) {
    }

    // 调试输出
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("@Len = %02X, @Type = 0x%02X", length, type));
        String fm = "%02X ";
        // Types 0x08 and 0x09 print their payload as characters; other types print space-separated
        // hex bytes.
        if (type == 0x08 || type == 0x09) {
            fm = "%c";
        }
        sb.append(" -> ");
        // 处理可打印字符
        StringBuilder v = new StringBuilder();
        // Any exception while formatting, such as a null payload, falls back to a plain hex dump.
        try {
            for (byte item : value) {
                v.append(String.format(fm, 0xff & item));
            }
            sb.append(v.toString());
        } catch (Exception e) {
            sb.append(Bytes.toHexString(value));
        }
        return sb.toString();
    }
}
