package app.engine;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scan session request: its options.
 */
public class ScanRequest implements Parcelable {

    private final Bundle options;

    public ScanRequest(Bundle options) {
        this.options = options;
    }

    protected ScanRequest(Parcel in) {
        this.options = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getOptions() {
        return options;
    }

    public static final Creator<ScanRequest> CREATOR = new Creator<ScanRequest>() {
        @Override
        public ScanRequest createFromParcel(Parcel in) {
            return new ScanRequest(in);
        }

        @Override
        public ScanRequest[] newArray(int size) {
            return new ScanRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(options);
    }
}
