/*
 * Function that casts its input to TerminalType and returns its name(); other input types throw
 * ClassCastException.
 */
package app.support;

import java.util.function.Function;

import dordetix.TerminalType;

public final class NameExtractor implements Function
{
    public NameExtractor() {
    }

    @Override
    public final Object apply(final Object o) {
        return ((TerminalType)o).name();
    }

    public NameExtractor(final int i) {
    }
}
