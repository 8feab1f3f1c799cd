/*
 * Contract for a card reader: start a swipe from arguments or a request, and check the device's
 * key response.
 */
package cardreader;

import app.qrcode.PosConstants;

public interface Swiper {


    boolean checkResponse(boolean mangCard, byte[] data);

    SwipeResult startSwipe(long amount, PosConstants.TransactionType function, int timeout, boolean magCard);

    SwipeResult swipeWithRequest(SwipeRequest request);
}
