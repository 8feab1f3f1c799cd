package app.filter;

import java.util.ArrayList;
import java.util.List;

import assertion.support.ClassLoaderUtil;
import filtering.Filter;
import runner.FilterFactory;
import runner.FilterParams;

/**
 * {@link CategoryFilterFactory} is the abstract parent class of {@link IncludeFilterFactory} and
 * {@link ExcludeFilterFactory} which create filters based on included/excluded categories
 */
public abstract class CategoryFilterFactory implements FilterFactory {
    public abstract Filter createFilter(List<Class<?>> categories);

    @Override
    public Filter create(FilterParams params)
            throws FilterFactory.FilterCreationException {
        try {
            return createFilter(parseClassNames(params.args));
        } catch (ClassNotFoundException e) {
            // Rewraps the error so callers only handle FilterCreationException; the original
            // exception stays as the cause.
            throw new FilterFactory.FilterCreationException(e.getMessage(), e);
        }
    }

    /**
     * Parses comma separated string to list of classes
     */
    public final List<Class<?>> parseClassNames(String classNames)
            throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Names are not trimmed, so "a.A, b.B" passes " b.B" to the loader. An empty string yields
        // one empty name.
        String[] classNamesList = classNames.split(",");
        for (String className : classNamesList) {
            classes.add(ClassLoaderUtil.loadClass(className));
        }
        return classes;
    }
}
