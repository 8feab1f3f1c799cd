/*
 * An OtherExp that keeps a namespace URI, local name and Locator and wraps epsilon, so it matches
 * empty content until exp is reassigned.
 */
package relax.model;

import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;

import org.xml.sax.Locator;

public class ElementToken extends OtherExp {


    /**
     * Transient, so it is lost when the token is serialized.
     */
    public transient Locator locator;
    public final String publicId;
    public final String systemId;

    public ElementToken(final ExpressionPool resolver,
                        final String uri,
                        final String localName,
                        final Locator locator) {

        super();
        this.locator = locator;
        this.publicId = uri;
        this.systemId = localName;

        this.exp = Expression.epsilon;

    }
}
