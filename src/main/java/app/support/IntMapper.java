/*
 * Adapts MainActivity.newStringArray to IntFunction, returning whatever that method creates for
 * the requested length.
 */
package app.support;

import com.integration.multihal.MainActivity;

import java.util.function.IntFunction;

public final class IntMapper implements IntFunction
{
    public IntMapper() {
    }

    @Override
    public final Object apply(final int n) {
        return MainActivity.newStringArray(n);
    }

    public IntMapper(final int i) {
    }
}
