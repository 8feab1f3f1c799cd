package k40;

import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamLocation2;

/**
 * Only the current-position queries declare XMLStreamException; the start and end queries do not.
 */
public interface StreamCursor {
    XMLStreamLocation2 getCurrentLocation() throws XMLStreamException;

    long getCharOffset() throws XMLStreamException;

    long getByteOffset() throws XMLStreamException;

    XMLStreamLocation2 getStartLocation();

    XMLStreamLocation2 getEndLocation();

    long getStartOffset();

    long getEndOffset();

    javax.xml.stream.Location getMetadata();
}
