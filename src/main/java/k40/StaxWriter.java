/*
 * A writer contract that pairs with StaxReader. It can copy a reader's event and adds raw output,
 * DTD and DOCTYPE writing, namespaced start elements, end tags, and character, CDATA and
 * whitespace output from char ranges.
 */
package k40;

import javax.xml.stream.XMLStreamException;

public interface StaxWriter extends app.codec.base64.Base64StreamWriter, org.codehaus.stax2.validation.Validatable {

    /**
     * Takes this package's StaxReader, so events can go from such a reader straight into the
     * writer. preserve is passed through as given.
     */
    void copyEventFrom(StaxReader r, boolean preserve) throws XMLStreamException;

    org.codehaus.stax2.XMLStreamLocation2 getLocation();

    String getEncoding();

    boolean isFeatureSupported(String name);

    boolean setProperty(String name, Object value);

    void close() throws XMLStreamException;

    void writeDtd(String declaration) throws XMLStreamException;

    void writeDocType(String rootName, String systemId, String publicId, String internalSubset) throws XMLStreamException;

    void writeRaw(String data) throws XMLStreamException;

    /**
     * offset and len select a slice of data, in the same way as the char-array writers below that
     * take a start or offset with len.
     */
    void writeRaw(String data, int offset, int len) throws XMLStreamException;

    void writeStartElement(String localName, String namespaceURI, boolean defltEle) throws XMLStreamException;

    void writeEndTag() throws XMLStreamException;

    void writeCharacters(char[] pcdata, int start, int len) throws XMLStreamException;

    void writeCData(char[] pcdata, int start, int len) throws XMLStreamException;

    void writeSpace(char[] text, int offset, int len) throws XMLStreamException;
}
