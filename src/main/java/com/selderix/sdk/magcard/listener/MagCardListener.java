package com.selderix.sdk.magcard.listener;

import android.os.Bundle;

/** Result of MagCardReaderImpl.searchCard: the tracks (TRACK1..3, PAN, EXPIRED_DATE, SERVICE_CODE), an error or the time-out. */
public interface MagCardListener {
    void onSuccess(Bundle data);

    void onError(int errCode, String message);

    void onTimeout();
}
