/*
 * Event for an element start tag: its name, attribute and namespace iterators, namespace context,
 * and lookups of an attribute by name and a namespace URI by prefix.
 */
package xml.event;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

public interface StartElement extends XMLEvent {
   Iterator getAttributes();

   QName getName();

   NamespaceContext getNamespaceContext();

   String getNamespaceURI(String prefix);

   Iterator getNamespaces();

   Attribute getAttributeByName(QName name);
}
