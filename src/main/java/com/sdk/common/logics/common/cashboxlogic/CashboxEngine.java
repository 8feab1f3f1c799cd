/*
 * Service-side contract that CashboxLogic implements: create sets up the notification and
 * settings, the start and stop methods launch or end the service, and handleStartCommand processes
 * each start intent.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.content.Context;
import android.content.Intent;

public interface CashboxEngine {

    void create(CashboxLogic.NotificationCallback notificationCallback, Context context);

    void startService();
    void destroy();
    int handleStartCommand(Intent intent, int flags, int startId, Context context);
    void stopService();
}
