/*
 * An ElementExp whose name class matches any element in the namespace given as tagName. Its
 * content allows, zero or more times, text mixed with attributes from that namespace or nested
 * elements of this same kind.
 */
package relax.model;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.NameClass;
import com.sun.msv.grammar.NamespaceNameClass;
import com.sun.msv.grammar.ExpressionPool;

import org.xml.sax.Locator;

import org.iso_relax.dispatcher.ElementDecl;

public class TagToken extends ElementExp {

    public ElementDecl handler;
    public final String value;
    public transient Locator locator;
    public final NamespaceNameClass reader;
    public final String tagName;

    public TagToken(ExpressionPool next, String tagName, String value, Locator locator) {
        super(Expression.nullSet, false);
        this.value = value;
        this.tagName = tagName;
        reader = new NamespaceNameClass(tagName);
        this.locator = locator;
        // Built inside out as attribute, choice with this element, mixed, then zero-or-more,
        // replacing the nullSet content passed to super.
        Expression expr = next.createAttribute(reader);
        expr=next.createChoice(expr, this);
        expr=next.createMixed(expr);
        expr=next.createZeroOrMore(expr);
        contentModel=expr;
    }

    @Override
    public NameClass getNameClass() {
        return reader;
    }
}
