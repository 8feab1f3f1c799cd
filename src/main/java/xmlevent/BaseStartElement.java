package xmlevent;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import output.XmlWriter;

import support.IteratorUtil;
import support.NamespaceSupport;

import stream.EventLocation;
import stream.XmlEventWriter;
import stream.XmlStreamException;

import app.error2.IoFailureException;

import base.BaseEvent;

import xml.event.Attribute;
import xml.event.Namespace;
import xml.event.StartElement;

/**
 * Start-tag event holding the qualified name and an optional namespace context; subclasses supply
 * the attributes.
 */
public abstract class BaseStartElement extends BaseEvent implements StartElement {

	//名字空间上下文
	public final NamespaceSupport nsContext;

	//标签名字
	public final QName qname;
	
	/**
	 * nsContext may be null; namespace lookups then return null or an empty iterator.
	 */
	public BaseStartElement(EventLocation location, QName name, NamespaceSupport nsContext) {
		super(location);
		qname = name;
		this.nsContext = nsContext;
	}
	
	@Override
    public StartElement asStartElement() { return this; }

	@Override
	public void writeTo(XmlWriter writer) throws XmlStreamException {
		// The start element must be written before writeContent adds namespaces and attributes to
		// it.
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
	public abstract void writeContent(XmlEventWriter w) throws XmlStreamException;

    /**
     * Matches any StartElement by name, namespaces and attributes, with both iterators compared in
     * order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) { // same instance
            return true;
        }
        if (o == null || !(o instanceof StartElement)) {
            return false;
        }
        StartElement other = (StartElement) o;
        if (!qname.equals(other.getName())) {
            return false;
        }
        if (!BaseEvent.iteratorsEqual(getNamespaces(), other.getNamespaces())) {
            return false;
        }
        return BaseEvent.iteratorsEqual(getAttributes(), other.getAttributes());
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
		// Without a context, no prefix resolves.
		if (nsContext == null) return null;
		return nsContext.getNamespaceURI(prefix);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<Namespace> getNamespaces() {
		return nsContext==null ? IteratorUtil.EmptyIterator.INSTANCE
				: nsContext.getDeclaredNamespaces();
	}

	@Override
	public abstract Iterator<Attribute> getAttributes();

	/**
	 * Hashes the same three parts equals compares, so equal events hash equally.
	 */
	@Override
    public int hashCode() {
        int hash = qname.hashCode();
        hash = BaseEvent.addHash(getNamespaces(), hash);
        return BaseEvent.addHash(getAttributes(), hash);
    }

	@Override
    public boolean isStartElement()
    {
        return true;
    }

	/**
	 * Writes only the opening tag, with no closing "/>". For prefix "a" and local part "b", the
	 * output is "<a:b" plus the attributes plus ">". An empty prefix writes no colon.
	 */
	@Override
    public void writeAsEncodedUnicode(Writer w) throws XmlStreamException {
		try {
			w.write('<');
			String prefix = qname.getPrefix();
			if (prefix != null && prefix.length() > 0) {
				w.write(prefix);
				w.write(':');
			}
			w.write(qname.getLocalPart());
			writeAttributes(w);
			w.write('>');
		} catch (IOException ioe) {
			// The signature only allows XmlStreamException, so the IOException is wrapped.
			throw new IoFailureException((Throwable) ioe);
		}
	}

	/** 根据名称获取属性 */
	@Override
	public abstract Attribute getAttributeByName(QName name);

}
