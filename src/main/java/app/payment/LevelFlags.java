/*
 * Source-only int constants from 0 to 3; with no @IntDef, the annotation itself checks no values.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LevelFlags {
	int LEVEL_0 = 0;

	int LEVEL_1 = 1;
	int LEVEL_2 = 2;
	int LEVEL_3 = 3;

}
