/*
 * Collects EMV terminal capabilities, CVM support flags and record data, then serialises them into
 * one hex TLV string through buildTlvString. The mode setters mark a mode and rewrite the CVM
 * flags, which getFlagsHex packs into the 9F6D byte. Bit setters edit capsBytes, extraByte and
 * qualifierByte through applyBitMask. Records added with putRecord and the serial from
 * setSerialParts reach the output only while enabled is true. The constructor applies
 * setDefaultMode, so a new instance starts with signature, PIN and CDCVM support.
 */
package emv3;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class EmvTerminalConfig {
    public static final String TAG_CAPS_A = "9F6D01";
    public static final String TAG_CAPS_B = "9F6E04";
    public boolean modeOnline = false;
    public boolean modeFallback = false;
    public boolean modeCdcvm = false;
    public boolean modeMagstripe = false;
    public boolean modeEmv = false;
    public boolean modeContactless = false;
    public boolean supportsSignature = false;
    public boolean supportsPin = false;
    public boolean supportsNoCvm = false;
    public boolean supportsOnlinePin = false;
    public boolean supportsCdcvm = false;
    public boolean supportsFailed = false;
    public boolean supportsPlaintext = false;
    public boolean supportsEncrypted = false;
    public int terminalType = 0xe0;
    public int byte1Value = 0;
    public int qualifierByte = 0x88;
    public int extraByte = 0;
    public boolean enabled = false;
    /**
     * Record strings keyed by index 0 to 15, each made of three 12-character fields, so 36 hex
     * characters or 18 bytes.
     */
    public Map<Integer, String> tlvRecords = new HashMap<>(16);
    /**
     * Four bytes emitted under 9F6E; the default renders as "58000000".
     */
    public byte[] capsBytes = new byte[]{0x58, 0x00, 0x00, 0x00};
    /**
     * Thirty-six zeros by default, the same width setSerialParts produces.
     */
    public String terminalSerial = "000000000000000000000000000000000000";

    public EmvTerminalConfig() {
        setDefaultMode();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCapabilityHex() {
        // Also refreshes byte1Value from capsBytes[1] as a side effect, as getByte1Hex and
        // getByte1LowHex do.
        byte1Value = capsBytes[1] & 0xFF;
        return String.format(Locale.CHINA, "%02X%02X%02X",
                (byte) (0xFF & terminalType),
                (byte) (0xFF & byte1Value),
                (byte) (0xFF & qualifierByte));
    }

    public void setByte1Bit32(boolean value) {
        capsBytes[1] = (byte) applyBitMask(value, 0xFF & capsBytes[1], 0x20);
    }

    public final void resetCvmFlags() {
        supportsSignature = false;
        supportsPin = false;
        supportsNoCvm = false;
        supportsOnlinePin = false;
        supportsCdcvm = false;
        supportsFailed = false;
        supportsPlaintext = false;
        supportsEncrypted = false;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setByte2Bit128(boolean value) {
        capsBytes[2] = (byte) applyBitMask(value, 0xFF & capsBytes[2], 0x80);
    }

    public boolean isModeOnline() {
        return modeOnline;
    }

    public void setExtraBit64(boolean value) {
        extraByte = applyBitMask(value, extraByte, 0x40);
    }

    public boolean isModeMagstripe() {
        return modeMagstripe;
    }

    public final String toFlagString(boolean value) {
        return value ? "1" : "0";
    }

    public boolean isModeFallback() {
        return modeFallback;
    }

    public boolean isModeEmv() {
        return modeEmv;
    }

    public boolean isModeContactless() {
        return modeContactless;
    }

    public boolean isModeCdcvm() {
        return modeCdcvm;
    }

    /**
     * Each mode setter sets its own flag without clearing the other mode flags, then replaces the
     * CVM flags, so several modes can read true while the CVM flags match only the last setter
     * called.
     */
    public void setModeOnline() {
        modeOnline = true;
        resetCvmFlags();
    }

    public void setModeMagstripe() {
        modeMagstripe = true;
        resetCvmFlags();
        supportsSignature = true;
    }

    public void setModeFallback() {
        modeFallback = true;
        resetCvmFlags();
        supportsPin = true;
    }

    public void setModeEmv() {
        modeEmv = true;
        resetCvmFlags();
        supportsSignature = true;
        supportsPin = true;
    }

    public void setDefaultMode() {
        modeContactless = true;
        resetCvmFlags();
        supportsSignature = true;
        supportsPin = true;
        supportsCdcvm = true;
    }

    public void setModeCdcvm() {
        modeCdcvm = true;
        resetCvmFlags();
        supportsPin = true;
        supportsCdcvm = true;
    }

    public final int applyBitMask(boolean value, int currentByte, int mask) {
        return value ? (currentByte | mask) : (currentByte & (~mask));
    }

    public String buildTlvString() {
        String inner = joinRecords();
        String qcTlv = "";
        if (inner != null && inner.length() != 0) {
            int byteCount = inner.length() / 2;
            if (byteCount > 127) {
                // Lengths over 127 use the long form 0x81 or 0x82 followed by the length bytes.
                // %02X gives at least two digits and an odd count is zero-padded: 5 records = 180
                // bytes = B4 gives "DF810281B4", and 16 records = 288 bytes = 120, padded to
                // "0120", gives "DF8102820120".
                String sizeHex = String.format(Locale.CHINA, "%02X", byteCount);
                if ((sizeHex.length() & 1) == 1) {
                    sizeHex = "0" + sizeHex;
                }
                int sizeBytes = sizeHex.length() / 2;
                // The built string is passed as the format, with byteCount as an unused argument;
                // it holds only tag and hex characters, so nothing is substituted.
                qcTlv = String.format(Locale.CHINA, "DF81028" + sizeBytes + sizeHex + inner, byteCount);
            } else {
                String sizeHex = String.format(Locale.CHINA, "%02X", byteCount);
                // Short form for up to 127 bytes: two records are 36 bytes, giving "DF810224"
                // before the data.
                qcTlv = String.format(Locale.CHINA, "DF8102" + sizeHex + inner, byteCount);
            }
        }

        // The serial is 18 bytes, hence length 12; when disabled, both tags are sent empty and the
        // records are left out entirely.
        String termSerialTlv = enabled
                ? "DF810312" + getTerminalSerial() + qcTlv
                : "DF810200" + "DF810300";

        return "9F6E04" + getCapsHex() +
                "9F6D01" + getFlagsHex() +
                "DF811701" + getTerminalTypeHex() +
                "DF811B01" + getExtraHex() +
                "DF811F01" + getQualifierHex() +
                termSerialTlv;
    }

    public final String padTo12Digits(String input) {
        // Null, or any string that fails isHexDigits, becomes twelve zeros. Shorter input is
        // left-padded with zeros and longer input keeps its last 12 characters, so "123" gives
        // "000000000123".
        if (input == null || !isHexDigits(input)) {
            return "000000000000";
        }
        String padded = "000000000000" + input;
        return padded.substring(padded.length() - 12, padded.length());
    }

    public void putRecord(int index, String field1, String field2, String field3) {
        // Indices outside 0 to 15 are ignored; a repeated index replaces the earlier record.
        if (index >= 0 && index < 16) {
            String combined = padTo12Digits(field1) + padTo12Digits(field2) + padTo12Digits(field3);
            tlvRecords.put(index, combined);
        }
    }

    public void setSerialParts(String part1, String part2, String part3) {
        this.terminalSerial = padTo12Digits(part1) + padTo12Digits(part2) + padTo12Digits(part3);
    }

    public void setByte0Bit128(boolean value) {
        capsBytes[0] = (byte) applyBitMask(value, 0xFF & capsBytes[0], 0x80);
    }

    public String getByte1Hex() {
        byte1Value = capsBytes[1] & 0xFF;
        return String.format(Locale.CHINA, "%02X", (byte) (byte1Value & 0xF0));
    }

    public void setQualifierBit8(boolean value) {
        qualifierByte = applyBitMask(value, qualifierByte, 0x08);
    }

    public final boolean isHexDigits(String input) {
        // Upper-casing first lets a lowercase f pass; the pattern accepts decimal digits and F,
        // and an empty string matches.
        return Pattern.compile("[0-9F]*").matcher(input.toUpperCase()).matches();
    }

    public String getByte1LowHex() {
        byte1Value = capsBytes[1] & 0xFF;
        return String.format(Locale.CHINA, "%02X", (byte) (byte1Value & 0x08));
    }

    public void setExtraBit128(boolean value) {
        extraByte = applyBitMask(value, extraByte, 0x80);
    }

    public String getTerminalTypeHex() {
        return String.format(Locale.CHINA, "%02X", (byte) (terminalType & 0xFF));
    }

    public void setByte0Bit32(boolean value) {
        capsBytes[0] = (byte) applyBitMask(value, 0xFF & capsBytes[0], 0x20);
    }

    public String getFlagsHex() {
        // Packed most significant first, from supportsSignature at 0x80 down to supportsEncrypted
        // at 0x01. The default mode gives 11001000, rendered "C8".
        String bits = toFlagString(supportsSignature)
                + toFlagString(supportsPin)
                + toFlagString(supportsNoCvm)
                + toFlagString(supportsOnlinePin)
                + toFlagString(supportsCdcvm)
                + toFlagString(supportsFailed)
                + toFlagString(supportsPlaintext)
                + toFlagString(supportsEncrypted);
        return String.format(Locale.CHINA, "%02X", (byte) Integer.valueOf(bits, 2).intValue());
    }

    public void setByte0Bit16(boolean value) {
        capsBytes[0] = (byte) applyBitMask(value, 0xFF & capsBytes[0], 0x10);
    }

    public String joinRecords() {
        if (tlvRecords == null) {
            return "";
        }
        String sum = "";
        // Looks up each index from 0 up to the map's size and appends the non-null records in
        // ascending index order.
        for (int i = 0; i < tlvRecords.size(); i++) {
            String rec = tlvRecords.get(i);
            if (rec != null) {
                sum = sum + rec;
            }
        }
        return sum;
    }

    public void setByte0Bit64(boolean value) {
        capsBytes[0] = (byte) applyBitMask(value, 0xFF & capsBytes[0], 0x40);
    }

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setByte0Bit8(boolean value) {
        capsBytes[0] = (byte) applyBitMask(value, 0xFF & capsBytes[0], 0x08);
    }

    public String getCapsHex() {
        return String.format(Locale.CHINA, "%02X%02X%02X%02X",
                (byte) (0xFF & capsBytes[0]),
                (byte) (0xFF & capsBytes[1]),
                (byte) (0xFF & capsBytes[2]),
                (byte) (0xFF & capsBytes[3]));
    }

    public void setByte1Bit128(boolean value) {
        capsBytes[1] = (byte) applyBitMask(value, 0xFF & capsBytes[1], 0x80);
    }

    public String getExtraHex() {
        return String.format("%02X", (byte) extraByte);
    }

    public void setByte1Bit64(boolean value) {
        capsBytes[1] = (byte) applyBitMask(value, 0xFF & capsBytes[1], 0x40);
    }

    public String getQualifierHex() {
        // The 0x88 mask keeps only the two bits the qualifier setters control, so other bits in
        // qualifierByte never reach the output.
        return String.format(Locale.CHINA, "%02X", (byte) (qualifierByte & 0x88));
    }

    public void setByte1Bit16(boolean value) {
        capsBytes[1] = (byte) applyBitMask(value, 0xFF & capsBytes[1], 0x10);
    }

    public void setQualifierBit128(boolean value) {
        qualifierByte = applyBitMask(value, qualifierByte, 0x80);
    }
}
