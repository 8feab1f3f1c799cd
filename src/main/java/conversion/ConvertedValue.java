package conversion;

/**
 * The result converter.TypeConverter returns.
 */
public interface ConvertedValue {
}
