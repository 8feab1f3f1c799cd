/*
 * Writes enable into the static tokenRequired holder on BaseTap2PhoneOnboarding.
 */
package com.torrovik.cardterminal.hal;

import com.sdk.common.rkl.onboarding.tap2phone.BaseTap2PhoneOnboarding;

public class Tap2PhoneFlags {

    public static void setEnabled(boolean enable) {
        BaseTap2PhoneOnboarding.tokenRequired.set(enable);
    }

}
