/*
 * Returns the shared empty list for a public class, and otherwise a one-element list whose
 * Exception names the class. Both lists are immutable, so callers must copy them before adding.
 */
package validation;

import java.util.Collections;
import java.util.List;

import org.junit.runners.model.TestClass;

public class PublicClassValidator implements ClassValidator {
    public static final List<Exception> NO_ERRORS = Collections.emptyList();

    public List<Exception> validate(TestClass klass) {
        if (klass.isPublic()) {
            return NO_ERRORS;
        } else {
            return Collections
                    .<Exception> singletonList(new Exception("The class "
                            + klass.getName() + " is not public."));
        }
    }
}
