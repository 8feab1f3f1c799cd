package com.sdk.common.logics.common.cashboxlogic;

public final class ForegroundSupport {

    /**
     * The body is empty, so calling this performs no check.
     */
    public static void ensureSupported() {
        // Notification.Builder requires API level 26+ for channels
    }
}
