/*
 * Converts a SourceValue to a ConvertedValue for a target generic Type through readValue or
 * readValueLenient; the latter takes an extra toArrayIfNeed flag, and both may throw
 * ConversionException.
 */
package converter;

import conversion.ConversionException;
import conversion.ConvertedValue;
import conversion.SourceValue;

import java.lang.reflect.Type;

public interface TypeConverter {
    public ConvertedValue readValue(SourceValue value, Type toGenericType)
            throws ConversionException;

    public ConvertedValue readValueLenient(SourceValue value,Type toGenericType, boolean toArrayIfNeed) throws ConversionException;

}
