/*
 * Name class that accepts a name when its uri equals the stored namespace or its local name is
 * literally "*". visit reports it to the visitor as a SimpleNameClass built with "" as its first
 * argument and the namespace as its second, then returns null.
 */
package relax.namespace;

import com.sun.msv.grammar.SimpleNameClass;
import com.sun.msv.grammar.NameClass;
import com.sun.msv.grammar.NameClassVisitor;

public final class NamespaceWildcard extends NameClass {

    public static final long version = 1L;

    public final String namespace;

    public NamespaceWildcard(String name) {
        namespace = name;
    }

    @Override
    public boolean accepts(String uri, String name) {
        return namespace.equals(uri) || "*".equals(name);
    }

    @Override
    public Object visit(NameClassVisitor context) {
        context.onSimple(new SimpleNameClass("", namespace));
        return null;
    }

    @Override
    public String toString() {
        return namespace;
    }

}
