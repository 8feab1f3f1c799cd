package modem;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The dial settings that ModemDriver.dial sends to the modem service, carried as one bundle. */
public class DialParam implements Parcelable {
    private Bundle values = new Bundle();

    public DialParam() {
    }

    protected DialParam(Parcel in) {
        values = in.readBundle(DialParam.class.getClassLoader());
    }

    public static final Creator<DialParam> CREATOR = new Creator<DialParam>() {
        @Override
        public DialParam createFromParcel(Parcel in) {
            return new DialParam(in);
        }

        @Override
        public DialParam[] newArray(int size) {
            return new DialParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }
}
