/*
 * Stores card track strings as an array, with matching presence flags as a boolean array, both on
 * a wrapped Intent. The per-track accessors take track numbers 1 to 3 and read the element at
 * index track - 1.
 */
package app.payment;

import android.content.Intent;

/**
 * 磁道信息
 */
public class TrackData2 extends IntentWrapper {
    public static final String TRACKS_KEY = "tracks";
    public static final String HAS_TRACK_KEY = "hasTrack";

    public TrackData2() {
        super(new Intent());
    }

    public boolean[] getTrackFlags() {
        return intent.getBooleanArrayExtra(HAS_TRACK_KEY);
    }

    public String getTrack(int track) {
        // Out-of-range numbers and a missing array give null. The stored array needs at least
        // track elements; for example, getTrack(3) reads tracks[2].
        if (track < 1 || 3 < track) return null;

        String[] tracks = getTracks();
        if (tracks == null) return null;

        return tracks[track - 1];
    }

    public String[] getTracks() {
        return intent.getStringArrayExtra(TRACKS_KEY);
    }

    /**
     * @param track 磁道序号 [1, 2, 3]
     * @return true 存在该磁道，false 不存在
     */
    public boolean isTrackPresent(int track) {
        // The flags array follows the same rule, so missing flags or out-of-range numbers give
        // false.
        if (track < 1 || 3 < track) return false;

        boolean[] flags = getTrackFlags();
        if (flags == null) return false;

        return flags[track - 1];
    }

    public TrackData2 setTrackFlags(boolean[] flags) {
        intent.putExtra(HAS_TRACK_KEY, flags);
        return this;
    }

    public TrackData2 setTracks(String[] tracks) {
        intent.putExtra(TRACKS_KEY, tracks);
        return this;
    }

    public TrackData2(Intent intent) {
        super(intent);
    }

    public TrackData2(Intent intent, int flag) {
        super(intent);
    }
}
