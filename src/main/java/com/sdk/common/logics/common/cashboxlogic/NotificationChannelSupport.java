package com.sdk.common.logics.common.cashboxlogic;

public final class NotificationChannelSupport {

    /**
     * The body is empty, so calling this performs no check.
     */
    public static void ensureSupported() {
        // NotificationChannel requires API level 26+
    }
}
