/*
 * Carries a checked SAXException through code that can throw only unchecked exceptions; toString
 * shows the wrapped exception's text.
 */
package xml.feature;

import org.xml.sax.SAXException;

public final class SaxWrapperException extends RuntimeException {

    public final SAXException saxException;

    public SaxWrapperException(SAXException saxException) {
        this.saxException = saxException;
    }

    public SAXException getSaxException() {
        return saxException;
    }

    @Override
    public String toString() {
        return saxException.toString();
    }

}
