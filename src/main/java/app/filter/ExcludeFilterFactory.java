/*
 * Builds a JUnit category filter that drops tests carrying any of the given categories and
 * includes everything else.
 */
package app.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.runner.manipulation.Filter;

/**
 * {@link ExcludeFilterFactory} creates filters based on excluded categories
 */
public final class ExcludeFilterFactory extends CategoryFilterFactory {
    @Override
    public Filter createFilter(List<Class<?>> classes) {
        return new ExcludeFilter(classes);
    }

    public static class ExcludeFilter extends org.junit.experimental.categories.Categories.CategoryFilter {
        public ExcludeFilter(List<Class<?>> categories) {
            // Duplicate categories collapse into one set entry.
            this(new HashSet<Class<?>>(categories));
        }

        public ExcludeFilter(Set<Class<?>> categorySet) {
            // No include set, and match-any on the excludes, so a test with any listed category is
            // removed.
            super(true, null, true, categorySet);
        }

        @Override
        public String describe() {
            return "excludes " + toString();
        }
    }
}
