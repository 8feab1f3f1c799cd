package validation;

import java.util.Collections;
import java.util.List;

import org.junit.runners.model.TestClass;
import org.junit.runners.model.FrameworkField;
import org.junit.runners.model.FrameworkMethod;

/**
 * No method is abstract. Each hook returns the shared NO_ERRORS, so subclasses override only the
 * element kinds they check. NO_ERRORS is immutable, so callers must copy it before adding to it.
 */
public abstract class Validator {
    /**
     * An empty list of exceptions. Use this return value in your validator
     * implementations if the validation was successful.
     */
    public static final List<Exception> NO_ERRORS = Collections.emptyList();

    /**
     * Validates the given class and returns a list of exception that are found. The
     * implementation must always return a list regardless of whether it is able
     * to validate anything.
     */
    public List<Exception> validateClass(TestClass clazz) {
        return NO_ERRORS;
    }

    /**
     * Validates the given method and returns a list of exception that are found. The
     * implementation must always return a list regardless of whether it is able
     * to validate anything.
     */
    public List<Exception> validateMethod(FrameworkMethod method) {
        return NO_ERRORS;
    }

    /**
     * Validates the given field and returns a list of exception that are found. The
     * implementation must always return a list regardless of whether it is able
     * to validate anything.
     */
    public List<Exception> validateField(FrameworkField field) {
        return NO_ERRORS;
    }
}
