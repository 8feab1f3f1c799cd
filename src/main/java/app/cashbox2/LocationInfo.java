/*
 * Copies an Android Location into plain fields: the coordinates, the fix time in whole seconds,
 * and whether the network provider produced it.
 */
package app.cashbox2;

import android.location.Location;
import android.location.LocationManager;

import app.log.Logger;

public class LocationInfo {
    public final String TAG = getClass().getCanonicalName();

    public double latitude;
    public double longitude;
    public LocationSource source;
    public long timestampSeconds;

    public LocationInfo(Location location) {
        // A null location leaves zero coordinates, a zero timestamp and a null source, and logs
        // only a warning, so callers must check source to tell this case apart.
        if (location == null) {
            Logger.getInstance().warn(TAG, "Failed to construct LocationInfo, location is null");
            return;
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Location.getTime is in milliseconds, and integer division truncates, so 1999 ms becomes
        // 1.
        timestampSeconds = location.getTime() / 1000;
        // Any provider other than network, including fused or passive, is labelled FROM_GPS.
        if (location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
            source = LocationSource.FROM_NETWORK;
        } else {
            source = LocationSource.FROM_GPS;
        }
    }


    public enum LocationSource {
        FROM_NETWORK,
        FROM_GPS;

        public static LocationSource[] allSources() {
            return new LocationSource[]{
                    FROM_NETWORK,
                    FROM_GPS,
            };
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocationSource getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestampSeconds;
    }
}
