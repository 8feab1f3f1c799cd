package conversion;

/**
 * Thrown by converter.TypeConverter when a value cannot be converted to the requested type.
 */
public class ConversionException extends Exception {
}
