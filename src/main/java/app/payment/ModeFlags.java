/*
 * Source-only int constants from 0 to 3, inlined as compile-time constants wherever they are
 * referenced.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeFlags {
	int MODE_0 = 0;
	int MODE_1 = 1;
	int MODE_2 = 2;
	int MODE_3 = 3;
}
