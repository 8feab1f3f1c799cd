/*
 * Queries for attribute and namespace counts, and an attribute index lookup by namespace URI and
 * local name.
 */
package k40;

public interface AttributeInfo {
    int getAttributeCount();

    int findAttributeIndex(String nsURI, String localName);

    int getNamespaceCount();

    int getSpecifiedCount();
}
