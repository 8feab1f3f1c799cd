package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Six source-only int constants from 256 to 261, the same numbers as the first six StatusCodes
 * constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StateFlags {
	int STATE_256 = 256;
	int STATE_257 = 257;
	int STATE_258 = 258;
	int STATE_259 = 259;
	int STATE_260 = 260;
	int STATE_261 = 261;
}
