package k40;

import or.StreamException;

public interface StaxWriter extends app.codec.base64.Base64StreamWriter, u40.StreamComponent {

    void copyEventFrom(StaxReader r, boolean preserve) throws StreamException;

    Location getLocation();

    String getEncoding();

    boolean isFeatureSupported(String name);

    boolean setProperty(String name, Object value);

    void close() throws StreamException;

    void writeDtd(String declaration) throws StreamException;

    /**
     * systemId comes before publicId here, so the two are easy to swap by mistake.
     */
    void writeDocType(String rootName, String systemId, String publicId, String internalSubset) throws StreamException;

    void writeRaw(String data) throws StreamException;

    /**
     * The range is an offset plus a length, not an end index.
     */
    void writeRaw(String data, int offset, int len) throws StreamException;

    /**
     * The local name comes first and the namespace URI second.
     */
    void writeStartElement(String localName, String namespaceURI, boolean defltEle) throws StreamException;

    void writeEndTag() throws StreamException;

    /**
     * The character-array writers take a start and a length, so start + len must stay within the
     * array.
     */
    void writeCharacters(char[] pcdata, int start, int len) throws StreamException;

    void writeCData(char[] pcdata, int start, int len) throws StreamException;

    void writeSpace(char[] text, int offset, int len) throws StreamException;
}
