/*
 * Holds contactless terminal settings as public fields and bitmask-updated bytes, and serialises
 * them into one hex string of tag-length-value entries through buildPdolData. Bit setters change
 * capsByte, capsByte2 or pdolFlags one mask at a time via applyBitMask. Status setters fill
 * booleans that getStatusHex packs into a byte. Each get...Hex method renders its value as two
 * uppercase hex digits per byte. Setters can run in any order; only the state at the moment
 * buildPdolData runs is encoded.
 */
package emv3;

import java.util.Locale;

public class ContactlessConfig {
    public String terminalType = "22";
    public int pdolFlags = 0x08;
    public int capsByte = 0;
    public int capsByte2 = 0;
    public int capsByte3 = 0;
    public boolean statusOffline = false;
    public boolean statusOnlinePin = false;
    public boolean statusSignature = false;
    public boolean statusNoCvm = false;
    public boolean statusCdcvm = false;
    public boolean statusFailed = false;
    public boolean statusDeclined = false;
    public int cvmLimit = 0xe0;
    public byte cvmOutcome = 0;

    /**
     * Only a two-character argument replaces the default "22"; null or any other length keeps it,
     * so the 9F35 entry always carries two characters.
     */
    public ContactlessConfig(String terminalTypeHex) {
        if (terminalTypeHex != null && terminalTypeHex.length() == 2) {
            this.terminalType = terminalTypeHex;
        }
    }

    /**
     * The flag is inverted before masking: true clears bit 0x10 and false sets it, so 0x08 with
     * false becomes 0x18.
     */
    public void setPdolFlagsBit16(boolean value) {
        pdolFlags = applyBitMask(!value, pdolFlags, 0x10);
    }

    public final String toFlagString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Sets the mask bits when value is true and clears them otherwise, leaving other bits alone;
     * (true, 0x08, 0x80) gives 0x88 and (false, 0x88, 0x08) gives 0x80.
     */
    public final int applyBitMask(boolean value, int currentByte, int mask) {
        return value ? (currentByte | mask) : (currentByte & (~mask));
    }

    public String getCvmLimitHex() {
        // The byte cast keeps the low eight bits and %02X prints them unsigned, so the default
        // 0xe0 renders as "E0".
        return String.format(Locale.CHINA, "%02X", (byte) cvmLimit);
    }

    public void setCvmOutcome(byte value) {
        // Only a positive byte sets the outcome to 1; zero and bytes 0x80 to 0xFF, which are
        // negative in Java, leave it unchanged, and nothing here resets it to 0.
        if (value > 0) {
            cvmOutcome = 1;
        }
    }

    public void setCapsBit128(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x80);
    }

    public String getStatusHex() {
        // Flags are packed most significant first after a leading 0, so statusOffline is 0x40 down
        // to statusDeclined at 0x01. With only signature and noCvm set the bits are 00011000 and
        // the result is "1800"; the second byte is always 00.
        int byteValue = 0x22;
        String bits = "0" +
                toFlagString(statusOffline) +
                toFlagString(statusOnlinePin) +
                toFlagString(statusSignature) +
                toFlagString(this.statusNoCvm) +
                toFlagString(statusCdcvm) +
                toFlagString(statusFailed) +
                toFlagString(statusDeclined);
        try {
            byteValue = Integer.parseInt(bits, 2);
        } catch (Exception e) {
            byteValue = 0x22;
        }
        return String.format("%02X%02X", (byte) byteValue, (byte) 0);
    }

    public void setReservedA(boolean value) {
        // no-op
    }

    public String buildPdolData() {
        // Each entry is tag, one-byte length, then value, and each length matches its getter: one
        // byte for the first four, two for status and three for caps.
        return "9F3501" + getTerminalType()
                + "DF811701" + getCvmLimitHex()
                + "DF811B01" + getPdolFlagsHex()
                + "DF811D01" + getCvmOutcomeHex()
                + "DF850202" + getStatusHex()
                + "DF850303" + getCapsHex();
    }

    public void setReservedB(boolean value) {
        // no-op
    }

    public String getPdolFlagsHex() {
        return String.format("%02X", (byte) pdolFlags);
    }

    public void setStatusFailed(boolean value) {
        statusFailed = value;
    }

    public String getCvmOutcomeHex() {
        return String.format(Locale.CHINA, "%02X", (byte) (cvmOutcome & 0xFF));
    }

    public void setCapsBit2(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x02);
    }

    public String getCapsHex() {
        return String.format("%02X%02X%02X",
                (byte) (0xFF & capsByte),
                (byte) (0xFF & capsByte2),
                (byte) (0xFF & capsByte3));
    }

    public void setStatusSignature(boolean value) {
        statusSignature = value;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setCapsByte2Bit128(boolean value) {
        capsByte2 = applyBitMask(value, capsByte2, 0x80);
    }

    public void setStatusDeclined(boolean value) {
        statusDeclined = value;
    }

    public void setStatusCdcvm(boolean value) {
        statusCdcvm = value;
    }

    public void setStatusOnlinePin(boolean value) {
        statusOnlinePin = value;
    }

    public void setCapsBit16(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x10);
    }

    public void setCapsBit32(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x20);
    }

    public void setPdolFlagsBit8(boolean value) {
        pdolFlags = applyBitMask(value, pdolFlags, 0x08);
    }

    public void setStatusNoCvm(boolean value) {
        statusNoCvm = value;
    }

    public void setCapsBit4(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x04);
    }

    public void setCapsBit64(boolean value) {
        capsByte = applyBitMask(value, capsByte, 0x40);
    }

    public void setStatusOffline(boolean value) {
        statusOffline = value;
    }
}
