package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method as portable. The attributes state whether the annotated element is
 * emulated and whether it is serializable.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
@Portable
public @interface Portable {

  /**
   * Whether the annotated element is emulated. Defaults to {@code false}.
   */
  boolean emulated() default false;

  /**
   * Whether the annotated type is serializable. Defaults to {@code false}.
   */
  boolean serializable() default false;
}
