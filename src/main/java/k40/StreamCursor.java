package k40;

import javax.xml.stream.XMLStreamException;

/**
 * Only the current-position queries declare XMLStreamException; the start and end queries do not.
 */
public interface StreamCursor {
    Location getCurrentLocation() throws XMLStreamException;

    long getCharOffset() throws XMLStreamException;

    long getByteOffset() throws XMLStreamException;

    Location getStartLocation();

    Location getEndLocation();

    long getStartOffset();

    long getEndOffset();

    or.Metadata getMetadata();
}
