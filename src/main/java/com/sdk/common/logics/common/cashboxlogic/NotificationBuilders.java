/*
 * Wraps the channel-aware Notification.Builder constructor, which exists only from API 26;
 * showNotification calls it only on that branch.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
