/*
 * Callback delivering a PosByteArray result, or a bare error notification.
 */
package app.callback;

import com.pos.sdk.utils.PosByteArray;

public interface PosDataCallback {

    public void onData(PosByteArray data);

    public void onError();
}
