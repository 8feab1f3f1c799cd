// Stand-in for the MoreFun YSDK magnetic card data (com.morefun.yapi.device.reader.mag, obfuscated a_2): tracks 1-3.
package com.morefun.yapi.device.reader.mag;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {
    private final String track1;
    private final String track2;
    private final String track3;

    public a_2(String track1, String track2, String track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public String x() {
        return track1;
    }

    public String D() {
        return track2;
    }

    public String H() {
        return track3;
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readString(), in.readString(), in.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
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
