/*
 * Rejects test methods that carry set-up or tear-down annotations alongside a category, running as
 * the validator declared on the Categories annotation. Each method annotation is compared against
 * the four unsupported types, and each match adds one Exception to the result. An empty list means
 * the method passed.
 */
package app.filter;

import annotations.ClassSetUp;
import annotations.ClassTearDown;
import annotations.SetUp;
import annotations.TearDown;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.runners.model.FrameworkMethod;
import validation.Validator;

public final class CategoryValidator extends Validator {
    public static final Set<Class<? extends Annotation>> unsupportedAnnotations = Collections
            .unmodifiableSet(new HashSet<Class<? extends Annotation>>(Arrays.<Class<? extends Annotation>>asList(
                    ClassSetUp.class, ClassTearDown.class, SetUp.class, TearDown.class)));

    @Override
    public List<Exception> validateMethod(final FrameworkMethod method) {
        List<Exception> exceptions = new ArrayList<Exception>();
        // One method annotation can match at most one entry, as the set holds four distinct
        // annotation types.
        for (Annotation annotation : method.getAnnotations()) {
            for (Class<?> annotationClass : unsupportedAnnotations) {
                if (annotation.annotationType().isAssignableFrom(annotationClass))
                    reportConflict(exceptions, annotationClass);
            }
        }

        // Read-only so callers cannot add to the reported problems.
        return Collections.unmodifiableList(exceptions);
    }

    public final void reportConflict(final List<Exception> exceptions, final Class<?> annotationClass) {
        // Example: SetUp yields "@SetUp can not be combined with @Category".
        final String message = String.format("@%s can not be combined with @Category", annotationClass.getSimpleName());
        exceptions.add(new Exception(message));
    }

}
