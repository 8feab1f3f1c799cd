package xml.dtd;

import k40.k_2;

import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

/**
 * Takes one declaration per call; handleDeclaration may throw the checked XMLStreamException.
 */
public interface DeclarationHandler extends XMLEvent {

    void handleDeclaration(k_2 declaration) throws XMLStreamException;
}
