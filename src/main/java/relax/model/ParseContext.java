package relax.model;

import java.util.HashMap;
import java.util.Map;

import grammar.Expression;
import grammar.ParseScope;
import grammar.Resolver;

public class ParseContext implements ParseScope {

    public Expression current;

    public final Map cache = new HashMap();
    public final Resolver state;

    public ParseContext(Resolver state) {
        this.state = state;
    }

    @Override
    public Resolver getState() {
        return state;
    }

    @Override
    public Expression getCurrent() {
        return current;
    }
}
