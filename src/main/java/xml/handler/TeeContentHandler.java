/*
 * Broadcasts SAX parsing events to two ContentHandlers so that one parse can feed several
 * consumers. Each event method calls first and then second with the same arguments, and chainOf
 * nests these pairs to fan out to any number of handlers. If first throws a SAXException, second
 * does not see that event.
 */
package xml.handler;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class TeeContentHandler implements ContentHandler {

    public final ContentHandler first;
    public final ContentHandler second;

    public TeeContentHandler(ContentHandler first, ContentHandler second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a left-nested chain: for handlers a, b, c it returns Tee(Tee(a, b), c), so every
     * event reaches a, b, c in array order. A single handler comes back unwrapped, and an empty
     * array throws IllegalArgumentException.
     */
    public static ContentHandler chainOf(ContentHandler[] handlers) {

        if (handlers.length == 0)
            throw new IllegalArgumentException();

        ContentHandler handler = handlers[0];

        for (int i = 1; i < handlers.length; ++i)
            handler = new TeeContentHandler(handler, handlers[i]);

        return handler;

    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        first.characters(buffer, start, length);
        second.characters(buffer, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        first.endDocument();
        second.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        first.endElement(uri, localName, name);
        second.endElement(uri, localName, name);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        first.endPrefixMapping(prefix);
        second.endPrefixMapping(prefix);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        first.ignorableWhitespace(ch, start, length);
        second.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        first.processingInstruction(target, data);
        second.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        // The same Locator object goes to both handlers, so both read the parser's current
        // position from it.
        first.setDocumentLocator(locator);
        second.setDocumentLocator(locator);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        first.skippedEntity(name);
        second.skippedEntity(name);
    }

    @Override
    public void startDocument() throws SAXException {
        first.startDocument();
        second.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        // Both handlers get the same Attributes object; under SAX it is valid only during this
        // call, so a handler that keeps it must copy it.
        first.startElement(uri, localName, name, attributes);
        second.startElement(uri, localName, name, attributes);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        first.startPrefixMapping(prefix, uri);
        second.startPrefixMapping(prefix, uri);
    }


}
