package validation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The static cache holds one validator per distinct annotation, shared by every registry instance.
 */
public class ValidatorRegistry {
    /**
     * This static cache ensures annotation validators are not
     * re-instantiated unnecessarily.
     */
    public static final ConcurrentHashMap<ValidatedBy, Validator> cache = new ConcurrentHashMap<ValidatedBy, Validator>();


    public Validator getValidator(ValidatedBy annotation) {

        // Cache hit avoids reflective construction.
        Validator validator = cache.get(annotation);

        if (validator != null) {
            return validator;
        }

        Class<? extends Validator> value = annotation.value();
        if (value == null) {
            throw new IllegalArgumentException(
                    "Can't create validator, value is null in annotation "
                            + annotation.getClass().getName());
        }
        /*
         * Create the annotation validator instance and store it in the cache.
         * We are storing the validator inside the cache using putIfAbsent()
         * to ensure we get the same instance back if this method is called
         * multiple times in parallel from different threads.
         */
        try {
            // Parallel callers may each build an instance, but only the first one stored is kept.
            cache.putIfAbsent(annotation, value.newInstance());
            // Re-reading the cache gives every thread the stored instance rather than its own
            // discarded one.
            return cache.get(annotation);
        } catch (Exception e) {
            // Any construction failure, such as the lack of an accessible no-arg constructor, is
            // rethrown unchecked.
            throw new RuntimeException(
                    "Exception received when creating AnnotationValidator class "
                            + value.getName(), e);
        }
    }

}
