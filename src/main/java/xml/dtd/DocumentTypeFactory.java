package xml.dtd;

import or.f_2;

public abstract class DocumentTypeFactory extends f_2 {

    public DocumentTypeFactory() {
        super(0);
    }

    public abstract DocumentType createDocumentType(String name, String publicId, String systemId, String internalSubset);

    public abstract DocumentType createDocumentTypeWithData(String name, String publicId, String systemId, String internalSubset, Object data);

    /**
     * The int argument is ignored; both constructors pass 0 to the superclass.
     */
    public DocumentTypeFactory(int i) {
        super(0);
    }
}
