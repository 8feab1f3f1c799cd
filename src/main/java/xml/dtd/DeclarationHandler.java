package xml.dtd;

import org.codehaus.stax2.XMLStreamWriter2;

import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

/**
 * Takes one declaration per call; handleDeclaration may throw the checked XMLStreamException.
 */
public interface DeclarationHandler extends XMLEvent {

    void handleDeclaration(XMLStreamWriter2 declaration) throws XMLStreamException;
}
