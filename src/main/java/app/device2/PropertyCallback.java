/*
 * Callback contract for loaded or updated property maps, and for errors.
 */
package app.device2;

import java.util.Map;

public interface PropertyCallback {
    void onLoaded(Map runtimeProp);

    void onUpdated(Map runtimeProp);

    void onError(int code, String msg);
}
