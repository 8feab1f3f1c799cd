package face2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face recognition request: the mode and its parameters.
 */
public class FaceRecogRequest implements Parcelable {

    private final int mode;
    private final Bundle params;

    public FaceRecogRequest(int mode, Bundle params) {
        this.mode = mode;
        this.params = params;
    }

    protected FaceRecogRequest(Parcel in) {
        this.mode = in.readInt();
        this.params = in.readBundle(getClass().getClassLoader());
    }

    public int getMode() {
        return mode;
    }

    public Bundle getParams() {
        return params;
    }

    public static final Creator<FaceRecogRequest> CREATOR = new Creator<FaceRecogRequest>() {
        @Override
        public FaceRecogRequest createFromParcel(Parcel in) {
            return new FaceRecogRequest(in);
        }

        @Override
        public FaceRecogRequest[] newArray(int size) {
            return new FaceRecogRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeBundle(params);
    }
}
