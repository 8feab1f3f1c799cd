/*
 * Groups three int options, 0 to 2, in an annotation that is kept only in source.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Option2 {
    int OPTION_0 = 0;
    int OPTION_1 = 1;
    int OPTION_2 = 2;
}
