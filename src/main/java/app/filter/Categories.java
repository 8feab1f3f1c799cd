package app.filter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import validation.ValidatedBy;

/**
 * Assigns categories to the annotated element; usage is checked by {@link CategoryValidator}.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@ValidatedBy(CategoryValidator.class)
public @interface Categories {
    Class<?>[] value();
}
