/*
 * Three source-only int constants from 0 to 2.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PhaseFlags {
	int PHASE_0 = 0;

	int PHASE_1 = 1;
	int PHASE_2 = 2;

}
