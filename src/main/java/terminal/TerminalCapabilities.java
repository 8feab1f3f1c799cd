/*
 * Holds three capability bytes, starting at E0 00 00. They can be parsed from a six-digit hex
 * string, changed bit by bit through the setters and written back out as hex, either alone or as a
 * TLV element.
 */
package terminal;

public class TerminalCapabilities {
    public static final int HEX_LENGTH = 6;
    public int byte1 = 224;
    public int byte2 = 0;
    public int byte3 = 0;

    public TerminalCapabilities() {
    }

    /**
     * null or a string of any other length keeps the defaults, and six characters that are not
     * valid hex also give the default. Example: "E0F8C8" gives 0xE0, 0xF8 and 0xC8.
     */
    public TerminalCapabilities(String hex) {
        if (hex != null && hex.length() == HEX_LENGTH) {
            int value;
            try {
                value = Integer.parseInt(hex, 16);
            } catch (Exception e) {
                e.printStackTrace();
                // Falls back to E00000, the default value.
                value = 14680064;
            }
            this.byte1 = (value >> 16) & 255;
            this.byte2 = (value >> 8) & 255;
            this.byte3 = value & 255;
        }
    }

    /**
     * Sets the mask bits when set is true and clears them otherwise: applyBit(false, 0xE0, 0x40)
     * gives 0xA0.
     */
    public final int applyBit(boolean set, int value, int mask) {
        return set ? value | mask : (~mask) & value;
    }

    /**
     * Each setter changes one bit, named by its byte and bit weight, and leaves the other bits as
     * they are.
     */
    public void setByte1Flag128(boolean set) {
        this.byte1 = applyBit(set, this.byte1, 128);
    }

    public void setByte1Flag64(boolean set) {
        this.byte1 = applyBit(set, this.byte1, 64);
    }

    public void setByte1Flag32(boolean set) {
        this.byte1 = applyBit(set, this.byte1, 32);
    }

    public void setByte2Flag128(boolean set) {
        this.byte2 = applyBit(set, this.byte2, 128);
    }

    public void setByte2Flag64(boolean set) {
        this.byte2 = applyBit(set, this.byte2, 64);
    }

    public void setByte2Flag32(boolean set) {
        this.byte2 = applyBit(set, this.byte2, 32);
    }

    public void setByte2Flag16(boolean set) {
        this.byte2 = applyBit(set, this.byte2, 16);
    }

    public void setByte2Flag8(boolean set) {
        this.byte2 = applyBit(set, this.byte2, 8);
    }

    public void setByte3Flag128(boolean set) {
        this.byte3 = applyBit(set, this.byte3, 128);
    }

    public void setByte3Flag64(boolean set) {
        this.byte3 = applyBit(set, this.byte3, 64);
    }

    public void setByte3Flag32(boolean set) {
        this.byte3 = applyBit(set, this.byte3, 32);
    }

    public void setByte3Flag8(boolean set) {
        this.byte3 = applyBit(set, this.byte3, 8);
    }

    /**
     * Six uppercase hex digits while each byte stays within 0 to 255; the defaults give "E00000".
     */
    public String toHexString() {
        return String.format("%02X%02X%02X", this.byte1, this.byte2, this.byte3);
    }

    // Prefixes the value with tag 9F33 and length 03.
    public String toTlvString() {
        return "9F3303".concat(String.format("%02X%02X%02X", this.byte1, this.byte2, this.byte3));
    }
}
