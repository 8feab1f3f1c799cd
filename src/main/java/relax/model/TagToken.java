package relax.model;

import grammar.Expression;
import grammar.KernelCore;
import grammar.NameTest;
import grammar.NameTestImpl;
import grammar.Resolver;

import org.xml.sax.Locator;

import schema.Named;

public class TagToken extends KernelCore {

    public Named handler;
    public final String value;
    public transient Locator locator;
    public final NameTestImpl reader;
    public final String tagName;

    public TagToken(Resolver next, String tagName, String value, Locator locator) {
        super(Expression.placeholder, false);
        this.value = value;
        this.tagName = tagName;
        reader = new NameTestImpl(tagName);
        this.locator = locator;
        Expression expr = next.fromNameTest(reader);
        expr=next.combine(expr, this);
        expr=next.wrap(expr);
        expr=next.finish(expr);
        exp=expr;
    }

    @Override
    public NameTest getNameTest() {
        return reader;
    }
}
