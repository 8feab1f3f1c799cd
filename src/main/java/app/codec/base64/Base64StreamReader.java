package app.codec.base64;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import or.l_2;
import or.m_2;

/**
 * Stream reader with typed accessors for content and attributes,
 * including base64 binary content.
 */
public interface Base64StreamReader extends m_2 {

    /**
     * Length of the current text content.
     */
    int getTextLength() throws l_2;

    /**
     * Passes current content to the given decoder.
     *
     * @param dec Decoder that receives the content
     */
    int readTextInto(Base64Decoder dec)
            throws l_2;

    /**
     * Same as readTextInto, but for the attribute at the given index.
     */
    int readAttributeInto(int index, Base64Decoder dec)
            throws l_2;

    void readAllTextTo(Base64Encoder target)
            throws l_2;

    void writeAttributeTo(int index, Base64Encoder target)
            throws l_2;

    boolean isComplete() throws l_2;

    /**
     * Decodes current content as base64 binary data.
     *
     * @return Array of bytes decoded
     */
    byte[] getBinary()
            throws l_2;

    /**
     * Takes the target array, a start position in it, and minLength.
     */
    int readBinaryInto(byte[] dst, int ptr, int minLength)
            throws l_2;

    byte[] getBinaryAttribute(int arg)
            throws l_2;

    /**
     * Same parameters as readBinaryInto, plus the alphabet to decode with.
     */
    int readBinaryWithAlphabet(byte[] dst, int ptr, int minLength, Base64Alphabet alpha)
            throws l_2;

    /**
     * Same as getBinary, but decoding with the given alphabet.
     */
    byte[] getBinaryWithAlphabet(Base64Alphabet b64variant)
            throws l_2;

    /**
     * Attribute form of getBinaryWithAlphabet, with the attribute selected by index.
     */
    byte[] getBinaryAttributeWithAlphabet(int index, Base64Alphabet b64variant)
            throws l_2;

    double getDoubleAttribute(int index) throws l_2;

    BigInteger getBigInteger() throws l_2;

    int readDoubleArray(double[] dst, int offset, int length) throws l_2;

    QName getQNameAttribute(int index) throws l_2;

    float getFloatAttribute(int index) throws l_2;

    BigDecimal getBigDecimal() throws l_2;

    int readIntArray(int[] dst, int offset, int length) throws l_2;

    int getIntAttribute(int index) throws l_2;

    long getLong() throws l_2;

    double getDouble() throws l_2;

    QName getQName() throws l_2;

    int readFloatArray(float[] dst, int offset, int length) throws l_2;

    /**
     * Looks up an attribute by namespace URI and local name. The returned index is the one the
     * index-based attribute methods take.
     */
    int getAttributeIndex(String namespaceUri, String localName);

    int[] getIntArrayAttribute(int index) throws l_2;

    long getLongAttribute(int index) throws l_2;

    BigInteger getBigIntegerAttribute(int index) throws l_2;

    float getFloat() throws l_2;

    int readLongArray(long[] dst, int offset, int length) throws l_2;

    BigDecimal getBigDecimalAttribute(int index) throws l_2;

    long[] getLongArrayAttribute(int index) throws l_2;

    double[] getDoubleArrayAttribute(int index) throws l_2;

    float[] getFloatArrayAttribute(int index) throws l_2;

    boolean getBooleanAttribute(int index) throws l_2;
}
