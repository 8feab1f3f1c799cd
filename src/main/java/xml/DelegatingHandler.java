package xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dispatch.Attr;
import dispatch.ComponentSource;
import dispatch.Dispatcher;
import dispatch.SearchHost;

/**
 * Handler that ignores elements of its own namespace and hands elements of
 * other registered namespaces over to a newly created handler.
 */
public final class DelegatingHandler extends DefaultHandler implements SearchHost {

	public final String rootName;
	public final Attr[] entries;
	public Dispatcher xmlHandler;

	public DelegatingHandler(String name, Attr[] atts) {
		this.rootName = name;
		this.entries = atts;
	}

	/**
	 * Results of finished nested handlers are discarded.
	 */
	@Override public void finish(String uri, Attr[] atts) {}
	@Override public Attr[] getAttributes() { return entries; }

	/**
	 * Switches to a new handler when an element of another registered namespace starts.
	 */
	@Override public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		// Elements of the own namespace, and of unregistered namespaces, are dropped.
		if (!rootName.equals(namespaceURI)) {
			ComponentSource comp = xmlHandler.getRegistry().find(namespaceURI);
			if (comp != null) {
				SearchHost doc = comp.create(namespaceURI, comp.attributes());
				// Pushed before forwarding, so the dispatcher counts this element as the new
				// handler's first level and routes its end tag there.
				xmlHandler.pushHandler(doc);
				doc.startElement(namespaceURI, localName, qName, attributes);
			}
		}
	}

	@Override
	public void setXmlHandler(Dispatcher dispatcher) {
		this.xmlHandler = dispatcher;
	}
}
