/*
 * Event for an element end tag, with its name and an iterator over its namespaces.
 */
package xml.event;

import java.util.Iterator;

import javax.xml.namespace.QName;

public interface EndElement extends XMLEvent {
   QName getName();

   Iterator getNamespaces();
}
