/*
 * Holds int status constants. FLAG_n and STATE_n share values for 1 to 6, and STATUS_1 equals
 * FLAG_1, so these compare equal.
 */
package app.payment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusFlag {
    int FLAG_1 = 1;
    int FLAG_2 = 2;
    int FLAG_3 = 3;
    int FLAG_4 = 4;
    int FLAG_5 = 5;
    int FLAG_6 = 6;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_6 = 6;
    int FLAG_9 = 9;

    /**
     * The values jump from 9 to 16, leaving no constant here for 10 to 15.
     */
    int FLAG_16 = 16;
    int FLAG_17 = 17;
    int FLAG_18 = 18;
    int FLAG_19 = 19;
    int FLAG_20 = 20;
    int FLAG_21 = 21;
    int FLAG_22 = 22;
    int FLAG_23 = 23;

    int FLAG_0 = 0;
    int STATUS_1 = 1;
}
