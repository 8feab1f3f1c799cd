/*
 * An XMLEventFactory that also creates DocumentType events from a name, public and system ids and
 * an internal subset, with an optional extra data object. Subclasses implement both creation
 * methods.
 */
package xml.dtd;

import javax.xml.stream.XMLEventFactory;

public abstract class DocumentTypeFactory extends XMLEventFactory {

    public DocumentTypeFactory() {
        super();
    }

    public abstract DocumentType createDocumentType(String name, String publicId, String systemId, String internalSubset);

    public abstract DocumentType createDocumentTypeWithData(String name, String publicId, String systemId, String internalSubset, Object data);

    public DocumentTypeFactory(int i) {
        super();
    }
}
