/*
 * Callback for getTrackDataCipher, which passes an empty pan, track 2 as ts1 and track 3 as ts2.
 */
package lefu.api;

public interface TrackDataCallback extends BaseListener {
	public abstract void onTrackData(String pan, String ts1, String ts2);
}
