package validation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Put on an annotation type, it names the Validator run for elements that carry that annotation.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidatedBy {
    /**
     * The validator class associated with this annotation.
     */
    Class<? extends Validator> value();
}
