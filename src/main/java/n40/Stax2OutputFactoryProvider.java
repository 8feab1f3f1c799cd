package n40;

import org.codehaus.stax2.XMLOutputFactory2;

/** Gives access to an implementation instance; the constants are the names of its metadata properties. */
public interface Stax2OutputFactoryProvider {

        /** Name of the property holding the implementation name. */
        String OSGI_SVC_PROP_IMPL_NAME = "org.codehaus.stax2.implName";

        /** Name of the property holding the implementation version. */
        String OSGI_SVC_PROP_IMPL_VERSION = "org.codehaus.stax2.implVersion";

    /**
     * Accessor for the instance whose metadata the two property names above describe.
     */
    XMLOutputFactory2 createOutputFactory();
}
