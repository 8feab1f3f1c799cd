/*
 * Declares a final class with an empty body, so it holds no state and defines no behaviour.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

public final class Tap2PhoneMarkerE {
}
