/*
 * Callback that receives one StAX event and may throw XMLStreamException.
 */
package pos.xml;

import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

public interface XmlEventConsumer {
    void accept(XMLEvent xmlEvent) throws XMLStreamException;
}
