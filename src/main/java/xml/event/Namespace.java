/*
 * Attribute event that declares a namespace, with its prefix, its URI and a test for a default
 * declaration.
 */
package xml.event;

public interface Namespace extends Attribute {
   boolean isDefaultNamespaceDeclaration();

   String getNamespaceURI();

   String getPrefix();
}
