/*
 * Callback receiving a PosByteArray plus raw bytes, or an error signal.
 */
package app.callback;

import com.pos.sdk.utils.PosByteArray;

public interface ByteArrayCallback {

    public void onData(PosByteArray array, byte[] data);

    public void onError();
}
