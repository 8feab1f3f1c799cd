// Stand-in for the Sunmi PIN pad parcelable ResultListener (pinpaddata, in the Sunmi pay SDK): the PIN pad configuration, carried as
// named values across the PIN pad binder (app.pinpad.IPinPadOpt).
package pinpaddata;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultListener implements Parcelable {
    public Bundle values;

    public ResultListener() {
        this(new Bundle());
    }

    public ResultListener(Bundle values) {
        this.values = values;
    }

    /** Takes the values the other side wrote back. */
    public void readFromParcel(Parcel in) {
        Bundle read = in.readBundle(ResultListener.class.getClassLoader());
        values = read == null ? new Bundle() : read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultListener> CREATOR = new Creator<ResultListener>() {
        @Override
        public ResultListener createFromParcel(Parcel in) {
            ResultListener data = new ResultListener();
            data.readFromParcel(in);
            return data;
        }

        @Override
        public ResultListener[] newArray(int size) {
            return new ResultListener[size];
        }
    };
}
