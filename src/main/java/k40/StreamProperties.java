package k40;

import javax.xml.stream.XMLStreamException;

/**
 * Property checks by name. Only isValidated declares XMLStreamException.
 */
public interface StreamProperties extends javax.xml.stream.XMLEventReader {
    boolean isSupported(String name);

    boolean isValidated() throws XMLStreamException;

    boolean setProperty(String name, Object value);
}
