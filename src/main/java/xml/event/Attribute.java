/*
 * Read-only attribute event exposing its qualified name, value, DTD type and specified flag.
 */
package xml.event;

import javax.xml.namespace.QName;

public interface Attribute extends XMLEvent {
   String getDtdType();

   boolean isSpecified();

   QName getName();

   String getValue();
}
