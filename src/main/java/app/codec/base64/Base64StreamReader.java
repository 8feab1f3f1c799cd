/*
 * Declares a reader extending XMLStreamReader with typed access to the current text and to
 * attributes chosen by index: numbers, booleans, qualified names, base64 binary and primitive
 * arrays. Binary reads come with or without an explicit Base64Alphabet, and content can also be
 * handed to a Base64Decoder or Base64Encoder. Every method except getTextLength and
 * getAttributeIndex declares XMLStreamException.
 */
package app.codec.base64;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stream reader with typed accessors for content and attributes,
 * including base64 binary content.
 */
public interface Base64StreamReader extends XMLStreamReader {

    int getTextLength();

    /**
     * Passes current content to the given decoder.
     *
     * @param dec Decoder that receives the content
     */
    int readTextInto(Base64Decoder dec)
            throws XMLStreamException;

    /**
     * Attribute form of readTextInto; index picks the attribute, as returned by getAttributeIndex.
     */
    int readAttributeInto(int index, Base64Decoder dec)
            throws XMLStreamException;

    void readAllTextTo(Base64Encoder target)
            throws XMLStreamException;

    /**
     * Attribute form of readAllTextTo, sending the attribute's value to the encoder.
     */
    void writeAttributeTo(int index, Base64Encoder target)
            throws XMLStreamException;

    boolean isComplete() throws XMLStreamException;

    /**
     * Decodes current content as base64 binary data.
     *
     * @return Array of bytes decoded
     */
    byte[] getBinary()
            throws XMLStreamException;

    int readBinaryInto(byte[] dst, int ptr, int minLength)
            throws XMLStreamException;

    byte[] getBinaryAttribute(int arg)
            throws XMLStreamException;

    /**
     * Takes the same arguments as readBinaryInto plus the alphabet used to decode.
     */
    int readBinaryWithAlphabet(byte[] dst, int ptr, int minLength, Base64Alphabet alpha)
            throws XMLStreamException;

    byte[] getBinaryWithAlphabet(Base64Alphabet b64variant)
            throws XMLStreamException;

    /**
     * Combines index-based attribute selection with an explicit alphabet, as getBinaryWithAlphabet
     * does for content.
     */
    byte[] getBinaryAttributeWithAlphabet(int index, Base64Alphabet b64variant)
            throws XMLStreamException;

    double getDoubleAttribute(int index) throws XMLStreamException;

    BigInteger getBigInteger() throws XMLStreamException;

    /**
     * Array reads fill the part of dst given by offset and length, rather than returning an array
     * as the ArrayAttribute getters do.
     */
    int readDoubleArray(double[] dst, int offset, int length) throws XMLStreamException;

    QName getQNameAttribute(int index) throws XMLStreamException;

    float getFloatAttribute(int index) throws XMLStreamException;

    BigDecimal getBigDecimal() throws XMLStreamException;

    int readIntArray(int[] dst, int offset, int length) throws XMLStreamException;

    int getIntAttribute(int index) throws XMLStreamException;

    long getLong() throws XMLStreamException;

    double getDouble() throws XMLStreamException;

    QName getQName() throws XMLStreamException;

    int readFloatArray(float[] dst, int offset, int length) throws XMLStreamException;

    /**
     * Takes a namespace URI and local name and returns the int index the other attribute methods
     * expect; it declares no checked exception.
     */
    int getAttributeIndex(String namespaceUri, String localName);

    int[] getIntArrayAttribute(int index) throws XMLStreamException;

    long getLongAttribute(int index) throws XMLStreamException;

    BigInteger getBigIntegerAttribute(int index) throws XMLStreamException;

    float getFloat() throws XMLStreamException;

    int readLongArray(long[] dst, int offset, int length) throws XMLStreamException;

    BigDecimal getBigDecimalAttribute(int index) throws XMLStreamException;

    long[] getLongArrayAttribute(int index) throws XMLStreamException;

    double[] getDoubleArrayAttribute(int index) throws XMLStreamException;

    float[] getFloatArrayAttribute(int index) throws XMLStreamException;

    boolean getBooleanAttribute(int index) throws XMLStreamException;
}
