// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): a wait-for-card request (supportPayType 1 all, 2 contactless, 3 magnetic/IC/contactless; amount in minor units).
package com.cnepay.cnepayinterfacelib;

public class SwipeCardBean {
    public int supportPayType;
    public String amount;
    public long timeout;
}
