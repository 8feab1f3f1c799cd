package app.codec.base64;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import or.l_2;
import or.n_2;

/**
 * Stream writer with typed write methods for content and attributes,
 * including base64 binary content.
 */
public interface Base64StreamWriter extends n_2 {
    void writeBoolean(boolean value) throws l_2;

    void writeInt(int value) throws l_2;

    void writeLong(long value) throws l_2;

    void writeFloat(float value) throws l_2;

    void writeDouble(double value) throws l_2;

    /**
     * Writes the region of value given by amount and length.
     */
    void writeBinary(byte[] value, int amount, int length) throws l_2;

    /**
     * Same as writeBinary, with the alphabet passed first.
     */
    void writeBinaryWithAlphabet(Base64Alphabet alphabet, byte[] value, int amount, int length) throws l_2;

    void writeQName(QName name) throws l_2;

    void writeBigInteger(BigInteger value)
            throws l_2;

    void writeBigDecimal(BigDecimal value)
            throws l_2;

    /**
     * The attribute writers all take prefix, namespace URI and local name, followed by the value.
     */
    void writeIntAttribute(String prefix, String namespaceUri, String localName,
                           int value) throws l_2;

    void writeLongAttribute(String prefix, String namespaceUri, String localName,
                            long value) throws l_2;

    void writeFloatAttribute(String prefix, String namespaceUri, String localName,
                             float value) throws l_2;

    void writeDoubleAttribute(String prefix, String namespaceUri, String localName,
                              double value) throws l_2;

    void writeBooleanAttribute(String prefix, String namespaceUri, String localName,
                               boolean value) throws l_2;

    void writeBigIntegerAttribute(String prefix, String namespaceUri, String localName,
                                  BigInteger value) throws l_2;

    void writeBigDecimalAttribute(String prefix, String namespaceUri, String localName,
                                  BigDecimal value) throws l_2;

    void writeQNameAttribute(String prefix, String namespaceUri, String localName,
                             QName value) throws l_2;

    /**
     * Writes the whole array; there are no offset or length arguments, unlike writeBinary.
     */
    void writeBinaryAttribute(String prefix, String namespaceUri, String localName,
                              byte[] value) throws l_2;

    /**
     * Same as writeBinaryAttribute, with the alphabet to encode with passed first.
     */
    void writeBinaryAttributeWithAlphabet(Base64Alphabet b64, String prefix, String namespaceUri, String localName,
                                          byte[] value) throws l_2;

    void writeIntArrayAttribute(String prefix, String namespaceUri, String localName,
                                int[] value) throws l_2;

    void writeFloatArrayAttribute(String prefix, String namespaceUri, String localName,
                                  float[] value) throws l_2;

    void writeDoubleArrayAttribute(String prefix, String namespaceUri, String localName,
                                   double[] value) throws l_2;

    void writeLongArrayAttribute(String prefix, String namespaceUri, String localName,
                                 long[] value) throws l_2;

    /**
     * Writes length elements of value starting at from; the other array writers take the same
     * arguments.
     */
    void writeIntArray(int[] value, int from, int length)
            throws l_2;

    void writeFloatArray(float[] value, int from, int length)
            throws l_2;

    void writeDoubleArray(double[] value, int from, int length)
            throws l_2;

    void writeLongArray(long[] value, int from, int length)
            throws l_2;
}
