package relax.namespace;

import grammar.NamespaceRef;
import grammar.NameTest;
import grammar.ValidatorContext;

/**
 * Name test holding one namespace string; toString returns that string.
 */
public final class NamespaceWildcard extends NameTest {

    public static final long version = 1L;

    public final String namespace;

    public NamespaceWildcard(String name) {
        namespace = name;
    }

    @Override
    public boolean matches(String uri, String name) {
        return namespace.equals(name) || "*".equals(name);
    }

    @Override
    public Object accept(ValidatorContext context) {
        // Reports the namespace to the context with an empty prefix; nothing is returned.
        context.visit(new NamespaceRef("", namespace));
        return null;
    }

    @Override
    public String toString() {
        return namespace;
    }

}
