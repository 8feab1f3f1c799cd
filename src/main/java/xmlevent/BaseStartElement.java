/*
 * Provides the shared part of a StAX start-element event: the element name and an optional
 * namespace context, while subclasses supply the attributes and how they are written. Writing to
 * an XMLStreamWriter2 emits the start tag and then delegates to writeContent. Writing as text
 * emits '<', the optional prefix and the local name, then calls writeAttributes, then writes '>'.
 * Equality and hashing combine the name, the namespaces from the context and the attribute
 * iterator, so both depend on the subclass's getAttributes.
 */
package xmlevent;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.codehaus.stax2.XMLStreamWriter2;

import org.codehaus.stax2.ri.EmptyIterator;
import com.ctc.wstx.util.BaseNsContext;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLStreamException;

import app.error2.IoFailureException;

import org.codehaus.stax2.ri.evt.BaseEventImpl;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;

public abstract class BaseStartElement extends BaseEventImpl implements StartElement {

	//名字空间上下文
	public final BaseNsContext nsContext;

	//标签名字
	public final QName qname;
	
	/**
	 * nsContext may be null; getNamespaceURI and getNamespaces then report no bindings.
	 */
	public BaseStartElement(Location location, QName name, BaseNsContext nsContext) {
		super(location);
		qname = name;
		this.nsContext = nsContext;
	}
	
	@Override
    public StartElement asStartElement() { return this; }

	@Override
	public void writeUsing(XMLStreamWriter2 writer) throws XMLStreamException {
		writer.writeStartElement(qname.getPrefix(), qname.getLocalPart(), qname.getNamespaceURI());
		writeContent(writer);
	}
	
	/**
	 * Writes the namespace declarations and attributes as text into a
	 * character stream.
	 */
	public abstract void writeAttributes(Writer w) throws IOException;

	/**
	 * Writes the namespace declarations and attributes into an event
	 * writer.
	 */
	public abstract void writeContent(XMLStreamWriter w) throws XMLStreamException;

    @Override
    public boolean equals(Object o) {
        if (o == this) { // same instance
            return true;
        }
        // Any StartElement implementation can compare equal, not only subclasses of this class;
        // namespaces and attributes are compared through their iterators.
        if (o == null || !(o instanceof StartElement)) {
            return false;
        }
        StartElement other = (StartElement) o;
        if (!qname.equals(other.getName())) {
            return false;
        }
        if (!BaseEventImpl.iteratedEquals(getNamespaces(), other.getNamespaces())) {
            return false;
        }
        return BaseEventImpl.iteratedEquals(getAttributes(), other.getAttributes());
    }

	@Override
	public final QName getName() { return qname; }

	@Override
    public int getEventType() { return 1; } // start element

	@Override
	public NamespaceContext getNamespaceContext() { return nsContext; }

	//调用名字空间支持的方法（前缀到URI）
	@Override
	public String getNamespaceURI(String prefix)
	{
		if (nsContext == null) return null;
		return nsContext.getNamespaceURI(prefix);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<Namespace> getNamespaces() {
		// A null context yields an empty iterator rather than null, so equals and hashCode can
		// iterate without a null check.
		return nsContext==null ? EmptyIterator.getInstance()
				: nsContext.getNamespaces();
	}

	@Override
	public abstract Iterator<Attribute> getAttributes();

	@Override
    public int hashCode() {
        int hash = qname.hashCode();
        hash = BaseEventImpl.addHash(getNamespaces(), hash);
        return BaseEventImpl.addHash(getAttributes(), hash);
    }

	@Override
    public boolean isStartElement()
    {
        return true;
    }

	@Override
    public void writeAsEncodedUnicode(Writer w) throws XMLStreamException {
		try {
			w.write('<');
			String prefix = qname.getPrefix();
			// An empty prefix is treated like no prefix, so an element in the default namespace is
			// written as just its local name.
			if (prefix != null && prefix.length() > 0) {
				w.write(prefix);
				w.write(':');
			}
			w.write(qname.getLocalPart());
			writeAttributes(w);
			w.write('>');
		} catch (IOException ioe) {
			// The Writer's IOException does not escape as such; it is rethrown wrapped in
			// IoFailureException.
			throw new IoFailureException((Throwable) ioe);
		}
	}

	/** 根据名称获取属性 */
	@Override
	public abstract Attribute getAttributeByName(QName name);

}
