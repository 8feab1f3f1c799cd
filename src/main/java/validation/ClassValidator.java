package validation;

import java.util.List;

import org.junit.runners.model.TestClass;

/**
 * An empty returned list means the class passed.
 */
public interface ClassValidator {
    /**
     * Validates the given class and returns a list of exception that are found.
     * The implementation must always return a list regardless of whether it is
     * able to validate anything.
     */
    public List<Exception> validate(TestClass klass);
}
