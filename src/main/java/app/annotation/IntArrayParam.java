/*
 * Runtime annotation for JUnit theory parameters. IntArrayParamResolver reads its ints list and
 * offers each value as a candidate argument.
 */
package app.annotation;

import org.junit.experimental.theories.ParametersSuppliedBy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ParametersSuppliedBy(IntArrayParamResolver.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface IntArrayParam {
    int[] ints();
}
