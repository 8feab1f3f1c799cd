/*
 * Contract to duplicate a processor, parse from a stream reader into one event, or pass events to
 * a consumer.
 */
package pos.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import javax.xml.stream.events.XMLEvent;

public interface XmlNodeProcessor {
    XmlNodeProcessor copy();

    XMLEvent parse(XMLStreamReader reader) throws XMLStreamException;

    void transfer(XMLStreamReader reader, XmlEventConsumer consumer) throws XMLStreamException;
}
