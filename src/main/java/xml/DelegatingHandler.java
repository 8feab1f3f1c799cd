package xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import org.iso_relax.dispatcher.ElementDecl;
import org.iso_relax.dispatcher.IslandSchema;
import org.iso_relax.dispatcher.Dispatcher;
import org.iso_relax.dispatcher.IslandVerifier;

/**
 * Handler that ignores elements of its own namespace and hands elements of
 * other registered namespaces over to a newly created handler.
 */
public final class DelegatingHandler extends DefaultHandler implements IslandVerifier {

	public final String rootName;
	public final ElementDecl[] entries;
	public Dispatcher xmlHandler;

	public DelegatingHandler(String name, ElementDecl[] atts) {
		this.rootName = name;
		this.entries = atts;
	}

	/**
	 * Results of finished nested handlers are discarded.
	 */
	@Override public void endChildIsland(String uri, ElementDecl[] atts) {}
	@Override public ElementDecl[] endIsland() { return entries; }

	/**
	 * Switches to a new handler when an element of another registered namespace starts.
	 */
	@Override public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		// Elements of the own namespace, and of unregistered namespaces, are dropped.
		if (!rootName.equals(namespaceURI)) {
			IslandSchema comp = xmlHandler.getSchemaProvider().getSchemaByNamespace(namespaceURI);
			if (comp != null) {
				IslandVerifier doc = comp.createNewVerifier(namespaceURI, comp.getElementDecls());
				// Pushed before forwarding, so the dispatcher counts this element as the new
				// handler's first level and routes its end tag there.
				xmlHandler.switchVerifier(doc);
				doc.startElement(namespaceURI, localName, qName, attributes);
			}
		}
	}

	@Override
	public void setDispatcher(Dispatcher dispatcher) {
		this.xmlHandler = dispatcher;
	}
}
