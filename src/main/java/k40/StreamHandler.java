package k40;

import javax.xml.stream.XMLStreamException;

/**
 * Adds handler registration, which may fail with XMLStreamException.
 */
public interface StreamHandler extends javax.xml.stream.XMLReporter {
    void setHandler(org.codehaus.stax2.validation.XMLValidationProblem h) throws XMLStreamException;
}
