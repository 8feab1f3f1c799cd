package app.filter;

import java.util.ArrayList;
import java.util.List;

import assertion.support.ClassLoaderUtil;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.FilterFactory;
import org.junit.runner.FilterFactoryParams;

/**
 * {@link CategoryFilterFactory} is the abstract parent class of {@link IncludeFilterFactory} and
 * {@link ExcludeFilterFactory} which create filters based on included/excluded categories
 */
public abstract class CategoryFilterFactory implements FilterFactory {
    public abstract Filter createFilter(List<Class<?>> categories);

    @Override
    public Filter createFilter(FilterFactoryParams params)
            throws FilterFactory.FilterNotCreatedException {
        try {
            return createFilter(parseClassNames(params.getArgs()));
        } catch (ClassNotFoundException e) {
            // Rewraps the error so callers only handle FilterNotCreatedException; the original
            // exception stays as the cause.
            throw new FilterFactory.FilterNotCreatedException(e);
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
