package callback;

import app.payment.GpsSource;

/**
 * Location answers of the GPS binder.
 */
public interface GPSCallBack {
    void onLocation(GpsSource location);

    void onError(String message);
}
