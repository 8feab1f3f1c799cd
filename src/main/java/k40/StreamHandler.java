package k40;

import javax.xml.stream.XMLStreamException;

/**
 * Adds handler registration, which may fail with XMLStreamException.
 */
public interface StreamHandler extends or.StreamHandlerBase {
    void setHandler(u40.Handler h) throws XMLStreamException;
}
