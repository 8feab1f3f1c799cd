/*
 * Declares a writer extending XMLStreamWriter with typed writes for element content and for
 * attributes: primitives, big numbers, qualified names, base64 binary and primitive arrays. Each
 * attribute write takes a prefix, namespace URI and local name, then the value. Binary writes
 * exist both without and with an explicit Base64Alphabet, which is always the first argument.
 * Every method declares XMLStreamException.
 */
package app.codec.base64;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Stream writer with typed write methods for content and attributes,
 * including base64 binary content.
 */
public interface Base64StreamWriter extends XMLStreamWriter {
    /**
     * The methods from here to writeBigDecimal write one value as element content, with no
     * attribute name.
     */
    void writeBoolean(boolean value) throws XMLStreamException;

    void writeInt(int value) throws XMLStreamException;

    void writeLong(long value) throws XMLStreamException;

    void writeFloat(float value) throws XMLStreamException;

    void writeDouble(double value) throws XMLStreamException;

    void writeBinary(byte[] value, int amount, int length) throws XMLStreamException;

    /**
     * Same arguments as writeBinary, with the alphabet to encode with added in front.
     */
    void writeBinaryWithAlphabet(Base64Alphabet alphabet, byte[] value, int amount, int length) throws XMLStreamException;

    void writeQName(QName name) throws XMLStreamException;

    void writeBigInteger(BigInteger value)
            throws XMLStreamException;

    void writeBigDecimal(BigDecimal value)
            throws XMLStreamException;

    /**
     * Attribute forms follow the same prefix, namespace URI, local name order as XMLStreamWriter's
     * writeAttribute.
     */
    void writeIntAttribute(String prefix, String namespaceUri, String localName,
                           int value) throws XMLStreamException;

    void writeLongAttribute(String prefix, String namespaceUri, String localName,
                            long value) throws XMLStreamException;

    void writeFloatAttribute(String prefix, String namespaceUri, String localName,
                             float value) throws XMLStreamException;

    void writeDoubleAttribute(String prefix, String namespaceUri, String localName,
                              double value) throws XMLStreamException;

    void writeBooleanAttribute(String prefix, String namespaceUri, String localName,
                               boolean value) throws XMLStreamException;

    void writeBigIntegerAttribute(String prefix, String namespaceUri, String localName,
                                  BigInteger value) throws XMLStreamException;

    void writeBigDecimalAttribute(String prefix, String namespaceUri, String localName,
                                  BigDecimal value) throws XMLStreamException;

    void writeQNameAttribute(String prefix, String namespaceUri, String localName,
                             QName value) throws XMLStreamException;

    /**
     * Takes the whole array, without the two range arguments that writeBinary has.
     */
    void writeBinaryAttribute(String prefix, String namespaceUri, String localName,
                              byte[] value) throws XMLStreamException;

    /**
     * As writeBinaryAttribute, with the alphabet placed before the prefix.
     */
    void writeBinaryAttributeWithAlphabet(Base64Alphabet b64, String prefix, String namespaceUri, String localName,
                                          byte[] value) throws XMLStreamException;

    /**
     * Array attributes take whole arrays, while the array content writes below take a from index
     * and a length.
     */
    void writeIntArrayAttribute(String prefix, String namespaceUri, String localName,
                                int[] value) throws XMLStreamException;

    void writeFloatArrayAttribute(String prefix, String namespaceUri, String localName,
                                  float[] value) throws XMLStreamException;

    void writeDoubleArrayAttribute(String prefix, String namespaceUri, String localName,
                                   double[] value) throws XMLStreamException;

    void writeLongArrayAttribute(String prefix, String namespaceUri, String localName,
                                 long[] value) throws XMLStreamException;

    /**
     * from and length pick the region of value to write, so part of an array can be written
     * without copying it.
     */
    void writeIntArray(int[] value, int from, int length)
            throws XMLStreamException;

    void writeFloatArray(float[] value, int from, int length)
            throws XMLStreamException;

    void writeDoubleArray(double[] value, int from, int length)
            throws XMLStreamException;

    void writeLongArray(long[] value, int from, int length)
            throws XMLStreamException;
}
