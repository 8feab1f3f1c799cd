package com.selderix.sdk.rfcard.listener;

import com.selderix.sdk.rfcard.utils.CardInfo;

/** Result of RFCardHandlerImpl.searchCard: a card in the field (its RFCardType, UID and data) or a failure. */
public interface RFSearchListener {
    void onCardPass(int cardType, byte[] uid, CardInfo cardInfo);

    void onFail(int error, String message);
}
