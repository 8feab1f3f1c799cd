package app.filter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import validation.ValidateWith;

/**
 * Assigns categories to the annotated element; usage is checked by {@link CategoryValidator}.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@ValidateWith(CategoryValidator.class)
public @interface Categories {
    Class<?>[] value();
}
