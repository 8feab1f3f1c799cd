package com.pos.sdk.magcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracks of a swiped card.
 */
public class SwipeCardData implements Parcelable {

    private final String track1;
    private final String track2;
    private final String track3;

    public SwipeCardData(String track1, String track2, String track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    protected SwipeCardData(Parcel in) {
        this.track1 = in.readString();
        this.track2 = in.readString();
        this.track3 = in.readString();
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public static final Creator<SwipeCardData> CREATOR = new Creator<SwipeCardData>() {
        @Override
        public SwipeCardData createFromParcel(Parcel in) {
            return new SwipeCardData(in);
        }

        @Override
        public SwipeCardData[] newArray(int size) {
            return new SwipeCardData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(track1);
        dest.writeString(track2);
        dest.writeString(track3);
    }
}
