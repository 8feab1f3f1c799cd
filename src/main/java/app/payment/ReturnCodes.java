package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Five source-only int constants, declared out of numeric order with 240 after 247.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ReturnCodes {
	int CODE_0 = 0;

	int CODE_225 = 225;
	int CODE_243 = 243;
	int CODE_247 = 247;
	int CODE_240 = 240;

}
