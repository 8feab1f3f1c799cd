/*
 * A reader contract layered on a base64 stream reader and stax2 validation. It adds cursor access,
 * element skipping, namespace context, text and depth queries, serialization to a Writer, and
 * feature and property handling.
 */
package k40;

import java.io.IOException;
import java.io.Writer;

import javax.xml.namespace.NamespaceContext;

import javax.xml.stream.XMLStreamException;

public interface StaxReader extends app.codec.base64.Base64StreamReader, org.codehaus.stax2.validation.Validatable {
    /**
     * Property name string. It is deprecated, as are getFeature and setFeature below.
     */
    @Deprecated
    public static final String PROP_DTD_OVERRIDE = "org.codehaus.stax2.propDtdOverride";

    boolean hasNext() throws XMLStreamException;

    StreamCursor getCursor();

    void skipElement() throws XMLStreamException;

    NamespaceContext getNamespaceContext();

    String getText();

    int writeAsString(Writer w, boolean asDoc) throws IOException, XMLStreamException;

    int getDepth();

    @Deprecated
    Object getFeature(String name);

    @Deprecated
    public void setFeature(String name, Object value);

    StreamInfo getStreamInfo() throws XMLStreamException;

    boolean isFeatureSupported(String name);

    /**
     * Reports a boolean result rather than returning void.
     */
    boolean setProperty(String name, Object value);

    void close() throws XMLStreamException;

    AttributeInfo getAttributeInfo() throws XMLStreamException;
}
