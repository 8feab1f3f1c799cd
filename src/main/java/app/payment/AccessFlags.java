/*
 * Four source-only int constants, each a single distinct bit from 0x10 to 0x80, so any of them can
 * be combined with | and tested with &.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccessFlags {
	int FLAG_16 = 16;

	int FLAG_32 = 32;

	int FLAG_64 = 64;

	int FLAG_128 = 128;

}
