/*
 * Runs every @ValidatedBy-linked validator against a JUnit TestClass and gathers their errors.
 * validate hands the class to three checkers in turn: one for the class itself, one for its
 * annotated fields and one for its annotated methods. Each checker walks its elements and finds
 * annotations whose type carries @ValidatedBy. It gets the validator from a shared
 * ValidatorRegistry and calls validateClass, validateField or validateMethod to match. Errors come
 * back as one list in checker order.
 */
package validation;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.runners.model.TestClass;
import org.junit.runners.model.FrameworkField;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Annotatable;

public final class CompositeClassValidator implements ClassValidator {
    /**
     * Fixed order: class errors first, then field errors, then method errors.
     */
    public static final List<AbstractChecker<?>> CHECKERS = Arrays
            .asList(new ClassChecker(), new FieldChecker(), new MethodChecker());

    public List<Exception> validate(TestClass klass) {
        List<Exception> errors = new ArrayList<Exception>();
        for (AbstractChecker<?> checker : CHECKERS) {
            errors.addAll(checker.checkClass(klass));
        }
        return errors;
    }

    public static abstract class AbstractChecker<T extends Annotatable> {
        public static final ValidatorRegistry registry = new ValidatorRegistry();

        public abstract Iterable<T> getElements(TestClass klass);

        public abstract List<Exception> check(Validator validator, T element);

        public final List<Exception> checkElement(T element) {
            List<Exception> errors = new ArrayList<Exception>();
            // Annotations whose type lacks @ValidatedBy are skipped, and each one that has it
            // triggers one check, so a field carrying two such annotations is checked by two
            // validators.
            for (Annotation annotation : element.getAnnotations()) {
                ValidatedBy validatedBy = annotation.annotationType()
                        .getAnnotation(ValidatedBy.class);
                if (validatedBy != null) {
                    Validator validator = registry.getValidator(validatedBy);
                    errors.addAll(check(validator, element));
                }
            }
            return errors;
        }

        public List<Exception> checkClass(TestClass klass) {
            List<Exception> errors = new ArrayList<Exception>();
            for (T element : getElements(klass)) {
                errors.addAll(checkElement(element));
            }
            return errors;
        }
    }

    public static class ClassChecker extends AbstractChecker<TestClass> {
        @Override
        public Iterable<TestClass> getElements(TestClass klass) {
            // The class is its own single element, so its class-level annotations are checked
            // once.
            return Collections.singletonList(klass);
        }

        @Override
        public List<Exception> check(Validator validator, TestClass element) {
            return validator.validateClass(element);
        }
    }

    public static class FieldChecker extends
            AbstractChecker<FrameworkField> {
        @Override
        public Iterable<FrameworkField> getElements(TestClass klass) {
            return klass.getAnnotatedFields();
        }

        @Override
        public List<Exception> check(Validator validator,
                FrameworkField element) {
            return validator.validateField(element);
        }
    }

    public static class MethodChecker extends AbstractChecker<FrameworkMethod > {
        @Override
        public Iterable<FrameworkMethod> getElements(TestClass klass) {
            return klass.getAnnotatedMethods();
        }

        @Override
        public List<Exception> check(Validator validator,
                FrameworkMethod element) {
            return validator.validateMethod(element);
        }
    }
}
