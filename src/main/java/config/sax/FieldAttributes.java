package config.sax;

import app.message.IsoField;

/**
 * Reads the attributes of a field of the 8583 table (packet8583.xml).
 */
public class FieldAttributes {

    /**
     * True when the field's lengthType attribute (trimmed) is the given encoding, e.g. "hex" for a
     * binary length prefix; any other value, the default "bcd" included, means BCD digits.
     */
    public static boolean matches(IsoField field, String lengthType) {
        return field.getLengthType() != null && field.getLengthType().trim().equals(lengthType);
    }
}
