package n40;

import org.codehaus.stax2.XMLInputFactory2;

/** Gives access to an implementation instance; the constants are the names of its metadata properties. */
public interface a_2 {

        /** Name of the property holding the implementation name. */
        String a = "org.codehaus.stax2.implName";

        /** Name of the property holding the implementation version. */
        String b = "org.codehaus.stax2.implVersion";

    /**
     * Accessor for the instance whose metadata the two property names above describe.
     */
    XMLInputFactory2 a();
}
