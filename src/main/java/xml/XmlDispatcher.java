/*
 * Routes SAX events to a stack of island verifiers, one for each namespace section of a document.
 * The parser feeds DispatchHandler, which forwards each event to currentHandler. A verifier hands
 * control to another by calling switchVerifier, which saves the current handler and depth in a
 * StateFrame. When the element that opened an island ends, endElement closes its prefix mappings,
 * collects the island's result and restores the saved handler. DTD notation and unparsed-entity
 * declarations are collected for lookup by index.
 */
package xml;

import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.NamespaceSupport;

import org.iso_relax.dispatcher.ElementDecl;
import org.iso_relax.dispatcher.Dispatcher;
import org.iso_relax.dispatcher.SchemaProvider;
import org.iso_relax.dispatcher.IslandVerifier;

public class XmlDispatcher implements Dispatcher {

	/**
	 * Tracks element nesting within the current island. Because it starts at 1, the end of the
	 * top-level root leaves it at 1, so only islands entered through switchVerifier are ever
	 * popped.
	 */
	public int			depth = 1;
	public ErrorHandler errorHandler;
	public Locator		locator = null;
	public final NamespaceSupport namespaces = new NamespaceSupport();
	public IslandVerifier	currentHandler = null;
	public StateFrame	stateStack = null;
	public final Vector unparsedEntities = new Vector();
	public final Vector notations = new Vector();

	public final SchemaProvider registry;
	public final DispatchHandler contentHandler;

	public XmlDispatcher( SchemaProvider registry ) {
		this.registry = registry;
		this.contentHandler = new DispatchHandler();
		// The root is the provider's top-level verifier.
		this.currentHandler = registry.createTopLevelVerifier();
		this.currentHandler.setDispatcher(this);
	}

	/** Receives parser events and forwards them to the current handler. */
	public class DispatchHandler implements ContentHandler,DTDHandler {

		public void startElement( String uri, String localname, String qname, Attributes atts ) throws SAXException {
			currentHandler.startElement(uri,localname,qname,atts);
			// The increment comes after forwarding, so an element that triggered switchVerifier
			// counts in the new island, whose depth was just reset to 0.
			++depth;
			namespaces.pushContext();
		}

		public void endElement( String uri, String localname, String qname ) throws SAXException {
			namespaces.popContext();
			currentHandler.endElement(uri,localname,qname);

			// A switch at top-level depth 3 saves 3 and resets to 0. The island root raises it to
			// 1, and a child takes it to 2 and back. The root's end reaches 0, which restores
			// depth 3 and the previous verifier; that verifier then receives the island's
			// declarations through endChildIsland.
			if( --depth == 0 ) {
				// end routing.
				Enumeration prefixes = namespaces.getDeclaredPrefixes();
				while( prefixes.hasMoreElements() )
					currentHandler.endPrefixMapping( (String)prefixes.nextElement() );
				// pop the stack.
				ElementDecl[] attrs = currentHandler.endIsland();
				depth = stateStack.depth;
				currentHandler = stateStack.handler;
				stateStack = stateStack.next;
				currentHandler.endChildIsland(uri, attrs);
			}
		}

		/**
		 * Mappings are declared before the element's startElement pushes a new context, so they
		 * land in the context that getDeclaredPrefixes reads when switching or popping.
		 */
		public void startPrefixMapping( String prefix, String uri )	throws SAXException {
			namespaces.declarePrefix( prefix, uri );
			currentHandler.startPrefixMapping( prefix, uri );
		}

		public void	endPrefixMapping( String prefix ) throws SAXException {
			currentHandler.endPrefixMapping( prefix );
		}


		public void	characters( char[] ch, int start, int length ) throws SAXException {
			currentHandler.characters(ch, start, length);
		}

		public void	ignorableWhitespace( char[] ch, int start, int length ) throws SAXException {
			currentHandler.ignorableWhitespace(ch,start,length);
		}

		public void	processingInstruction(String target, String data) throws SAXException {
			currentHandler.processingInstruction(target,data);
		}

		public void	skippedEntity(String name) throws SAXException {
			currentHandler.skippedEntity(name);
		}

		public void	setDocumentLocator( Locator loc ) {
			locator = loc;
			currentHandler.setDocumentLocator( loc );
		}

		/**
		 * Document start and end are not forwarded to any verifier.
		 */
		public void startDocument() {}
		public void endDocument() {}

		public void notationDecl( String name, String publicId, String systemId ) {
			notations.add(new Dispatcher.NotationDecl(name,publicId,systemId));
		}

		public void unparsedEntityDecl( String name, String publicId, String systemId, String notationName ) {
			unparsedEntities.add(new Dispatcher.UnparsedEntityDecl(name,publicId,systemId,notationName));
		}
	}

	public final static class StateFrame {
		public final IslandVerifier handler;
		public final int depth;
		public final StateFrame next;
		public StateFrame(IslandVerifier H, int d, StateFrame n ) {
			this.handler = H;
			this.depth = d;
			this.next = n;
		}
	}

	public SchemaProvider getSchemaProvider() {
		return this.registry;
	}

	/** Switches to the given handler and replays the declared prefix mappings to it. */
	public void switchVerifier( IslandVerifier h ) throws SAXException {
		//copy state
		stateStack = new StateFrame( currentHandler, depth, stateStack );
		currentHandler = h;
		currentHandler.setDispatcher(this);
		currentHandler.setDocumentLocator( this.locator );
		// Replays only the prefixes declared in the current NamespaceSupport context, which holds
		// the mappings announced for the element now starting, not those inherited from ancestors.
		depth = 0; //will be incremented in contentHandler.
		Enumeration prefixes = namespaces.getDeclaredPrefixes();
		while( prefixes.hasMoreElements() ) {
			String p = (String)prefixes.nextElement();
			currentHandler.startPrefixMapping( p, namespaces.getURI(p) );
		}
	}

	public Dispatcher.NotationDecl getNotationDecl(int idx) {
		// Indexes run from 0 to countNotationDecls() - 1 in declaration order.
		return (Dispatcher.NotationDecl)notations.get(idx);
	}
	public int countNotationDecls() {
		return notations.size();
	}

	public Dispatcher.UnparsedEntityDecl getUnparsedEntityDecl(int idx) {
		return (Dispatcher.UnparsedEntityDecl)unparsedEntities.get(idx);
	}
	public int countUnparsedEntityDecls() {
		return unparsedEntities.size();
	}

	public void attachXMLReader( XMLReader reader ) {
		reader.setContentHandler( contentHandler );
	}
	public ErrorHandler getErrorHandler() {
		return this.errorHandler;
	}
	public void setErrorHandler( ErrorHandler newHandler ) {
		this.errorHandler = newHandler;
	}
}
