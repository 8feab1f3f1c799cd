package conversion;

/**
 * A value handed to converter.TypeConverter for conversion.
 */
public interface SourceValue {
}
