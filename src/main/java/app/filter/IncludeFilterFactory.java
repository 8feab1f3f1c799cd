/*
 * Builds a JUnit category filter that keeps only tests carrying at least one of the given
 * categories.
 */
package app.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.runner.manipulation.Filter;

/**
 * {@link IncludeFilterFactory} creates filters based on included categories
 */
public final class IncludeFilterFactory extends CategoryFilterFactory {
    @Override
    public Filter createFilter(List<Class<?>> classes) {
        return new IncludeFilter(classes);
    }

    public static class IncludeFilter extends org.junit.experimental.categories.Categories.CategoryFilter {
        public IncludeFilter(List<Class<?>> categories) {
            // Duplicate categories collapse into one set entry.
            this(new HashSet<Class<?>>(categories));
        }

        public IncludeFilter(Set<Class<?>> categorySet) {
            // Match-any on the includes with no exclude set, so one listed category is enough to
            // keep a test.
            super(true, categorySet, true, null);
        }

        @Override
        public String describe() {
            return "includes " + toString();
        }
    }
}
