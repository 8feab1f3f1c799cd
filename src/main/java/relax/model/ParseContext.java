/*
 * A minimal Grammar that holds a fixed ExpressionPool and a settable top-level expression.
 * getTopLevel returns current, which is null until assigned.
 */
package relax.model;

import java.util.HashMap;
import java.util.Map;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.grammar.ExpressionPool;

public class ParseContext implements Grammar {

    public Expression current;

    public final Map cache = new HashMap();
    public final ExpressionPool state;

    public ParseContext(ExpressionPool state) {
        this.state = state;
    }

    @Override
    public ExpressionPool getPool() {
        return state;
    }

    @Override
    public Expression getTopLevel() {
        return current;
    }
}
