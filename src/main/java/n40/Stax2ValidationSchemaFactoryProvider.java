package n40;

import org.codehaus.stax2.validation.XMLValidationSchemaFactory;

/** Metadata property names for schema-related implementations. */
public interface Stax2ValidationSchemaFactoryProvider {

    /**
     * These property names match those in Stax2InputFactoryProvider and Stax2OutputFactoryProvider; keep them identical.
     */
    String OSGI_SVC_PROP_IMPL_NAME = "org.codehaus.stax2.implName";

    String OSGI_SVC_PROP_IMPL_VERSION = "org.codehaus.stax2.implVersion";

    /**
     * Name of the property holding the schema type.
     */
    String OSGI_SVC_PROP_SCHEMA_TYPE = "org.codehaus.stax2.validation.schemaType";

    XMLValidationSchemaFactory createValidationSchemaFactory();

    String getSchemaType();
}
