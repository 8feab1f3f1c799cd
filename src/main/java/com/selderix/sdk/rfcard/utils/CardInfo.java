package com.selderix.sdk.rfcard.utils;

/** A contactless card found by RFCardHandlerImpl: the reader mode, SAK, UID and ATQA. */
public class CardInfo {
    public byte MODE;
    public byte SAK;
    public byte[] UID;
    public byte[] ATQA;
}
