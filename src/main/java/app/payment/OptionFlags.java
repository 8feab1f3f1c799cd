/*
 * Five source-only int constants from 0 to 4, inlined wherever they are referenced.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OptionFlags {
	int OPTION_0 = 0;
	int OPTION_1 = 1;
	int OPTION_2 = 2;
	int OPTION_3 = 3;
	int OPTION_4 = 4;

}
