package relax.model;

import grammar.DebugLog;
import grammar.Expression;
import grammar.Resolver;

import org.xml.sax.Locator;

public class ElementToken extends DebugLog {


    public transient Locator locator;
    public final String publicId;
    public final String systemId;

    public ElementToken(final Resolver resolver,
                        final String uri,
                        final String localName,
                        final Locator locator) {

        super(0);
        this.locator = locator;
        this.publicId = uri;
        this.systemId = localName;

        this.exp = Expression.empty;

    }
}
