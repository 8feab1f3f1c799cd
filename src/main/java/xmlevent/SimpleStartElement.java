/*
 * Implements a start-element event whose attributes come from an ElemAttrs raw string array. Each
 * attribute takes four consecutive slots: local name, namespace URI, prefix, value, as
 * writeContent and createAttribute index them. Attribute event objects are created on demand:
 * getAttributes builds and caches a list, and getAttributeByName creates a fresh one from the
 * index it finds. Text output writes the context's namespace declarations and then each attribute
 * with an escaped value; stream output hands the same slots to XMLStreamWriter.writeAttribute.
 */
package xmlevent;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.codehaus.stax2.ri.EmptyIterator;
import com.ctc.wstx.util.BaseNsContext;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.ri.SingletonIterator;

import org.codehaus.stax2.ri.evt.AttributeEventImpl;

import com.ctc.wstx.io.TextEscaper;

import com.ctc.wstx.sr.ElemAttrs;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

public class SimpleStartElement extends BaseStartElement {
	
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

	public ArrayList<Attribute> attributeCache = null;

    public final ElemAttrs attributeData;
    public final String[] attributeValues;

    public SimpleStartElement(Location location,
    		QName name, BaseNsContext nsContext,
			ElemAttrs attributeData)
    {
        super(location, name, nsContext);
        this.attributeData = attributeData;
        // attributeValues is taken once here; with null attributeData it stays null, which the
        // write methods and getAttributes treat as no attributes.
        attributeValues = (attributeData==null) ? null : attributeData.getRawAttrs();
    }

    @Override
    public StartElement asStartElement() { return this; }

    @Override
    public int getEventType() { return 1; } // start element

    @Override
	public NamespaceContext getNamespaceContext() { return nsContext; }

    @Override
    public boolean isStartElement() { return true; }

    @SuppressWarnings("unchecked")
	@Override
	public Iterator<Attribute> getAttributes() {
        if (attributeCache == null) {
	        if (attributeData == null) {
	        	return EmptyIterator.getInstance();
	        }
	        String[] attrValues = this.attributeValues;
	        int len = attrValues.length;
	        // defaultStart is a slot offset: each attribute whose first slot is at or past it is
	        // flagged default, e.g. 3 attributes (12 slots) with defaultStart 8 flag only the
	        // third.
	        int defaultStart = attributeData.getFirstDefaultOffset();
	        
	        boolean firstIsDefault = (defaultStart == 0);

	        // A single attribute is returned through a singleton iterator;
	        // otherwise the attributes are collected into a cached ArrayList:
	        if (len == 4) {
	        	Attribute a = this.createAttribute(attrValues, 0, firstIsDefault);
	        	return new SingletonIterator<Attribute>(a);
	        }
	        // Initial capacity is the attribute count, len/4.
	        ArrayList<Attribute> attributes = new ArrayList<Attribute>(len>>2);
	        for (int i = 0; i < len; i += 4) {
	        	attributes.add(this.createAttribute(attrValues, i, i >= defaultStart));
	        }
	        attributeCache = attributes;
        }
        return attributeCache.iterator();
    }

    @Override
	public void writeAttributes(Writer w) throws IOException {
        if (nsContext != null) {
			this.nsContext.outputNamespaceDeclarations(w);
        }
        String[] attrValues = this.attributeValues;
        if (attrValues != null) {
            for (int i = 0, len = attrValues.length; i < len; i += 4) {
                // Each attribute is written as ` prefix:name="value"`. Only the value goes through
                // TextEscaper.
                w.write(' ');
                String prefix = attrValues[i+2];
                if (prefix != null && prefix.length() > 0) {
                	w.write(prefix);
                	w.write(':');
                }
                w.write(attrValues[i]);
                w.write("=\"");
                TextEscaper.writeEscapedAttrValue(w, attrValues[i+3]);
                w.write('"');
            }
        }
    }

    @Override
	public void writeContent(XMLStreamWriter w) throws XMLStreamException {
        if (this.nsContext != null) {
        	this.nsContext.outputNamespaceDeclarations(w);
        }
        String[] attrValues = this.attributeValues;
        if (attrValues != null) {
            for (int i = 0, len = attrValues.length; i < len; i += 4) {
                w.writeAttribute(attrValues[i+2], attrValues[i+1], attrValues[i], attrValues[i+3]);
            }
        }
    }

    @Override
	public Attribute getAttributeByName(QName name) {
        if (attributeData != null) {
        	int index = attributeData.findIndex(name);
            if (index >= 0) {
            	// The found index is used directly as the first of the four slots read by
            	// createAttribute, and the same index is passed to isDefault.
            	return createAttribute(attributeValues, index, attributeData.isDefault(index));
            }
        }
        // Returns null when there is no attribute data or the name is not found.
        return null;
    }

    /**
     * AttributeEventImpl receives the negated isDefault flag as its last argument.
     */
    public Attribute createAttribute(String[] attrValues, int i, boolean isDefault) {
        // Slots i through i+3 go to the constructor in order: local name, URI, prefix, value.
        return new AttributeEventImpl(getLocation(),
        		attrValues[i],
            	attrValues[i + 1],
            	attrValues[i + 2],
            	attrValues[i + 3],
            	!isDefault);
    }

}
