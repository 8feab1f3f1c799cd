/*
 * Holds one constant string that the Keep annotations protect from code shrinking.
 */
package app.common;

import androidx.annotation.Keep;

@Keep
public final class ProguardCanary {

@Keep
public static final String CANARY_NAME = "gms_proguard_canary";

}
