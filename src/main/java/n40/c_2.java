package n40;

import org.codehaus.stax2.validation.XMLValidationSchemaFactory;

/** Metadata property names for schema-related implementations. */
public interface c_2 {

    /**
     * These property names match those in a_2 and b_2; keep them identical.
     */
    String a = "org.codehaus.stax2.implName";

    String b = "org.codehaus.stax2.implVersion";

    /**
     * Name of the property holding the schema type.
     */
    String c = "org.codehaus.stax2.validation.schemaType";

    XMLValidationSchemaFactory c();

    String b();
}
