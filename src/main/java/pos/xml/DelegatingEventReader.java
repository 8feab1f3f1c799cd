/*
 * Wraps an XMLEventReader and forwards every call unchanged to the current delegate, which
 * setDelegate can replace between calls; the wrapper keeps no state of its own.
 */
package pos.xml;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.XMLEvent;

public class DelegatingEventReader implements XMLEventReader {

    public XMLEventReader delegate;

    public XMLEventReader getDelegate() {
        return delegate;
    }

    public void setDelegate(XMLEventReader delegate) {
        this.delegate = delegate;
    }

    public DelegatingEventReader(XMLEventReader delegate) {
        this.delegate = delegate;
    }
    /**
     * Leaves delegate null, so every forwarded call throws NullPointerException until setDelegate
     * supplies a reader.
     */
    public DelegatingEventReader() {
        super();
    }
    @Override
    public XMLEvent nextEvent() throws XMLStreamException {
        return delegate.nextEvent();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return delegate.getProperty(name);
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public String getElementText() throws XMLStreamException {
        return delegate.getElementText();
    }

    @Override
    public void close() throws XMLStreamException {
        // Closing frees the delegate's resources; per StAX it does not close the underlying input
        // source.
        delegate.close();
    }

    @Override
    public Object next() {
        // Iterator-style next returns Object; callers need nextEvent for a typed XMLEvent.
        return delegate.next();
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public XMLEvent peek() throws XMLStreamException {
        return delegate.peek();
    }

    @Override
    public XMLEvent nextTag() throws XMLStreamException {
        return delegate.nextTag();
    }
}
