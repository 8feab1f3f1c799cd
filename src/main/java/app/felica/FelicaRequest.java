package app.felica;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A FeliCa command request. Its values travel as a Bundle.
 */
public class FelicaRequest implements Parcelable {

    private Bundle values;

    public FelicaRequest(Bundle values) {
        this.values = values;
    }

    protected FelicaRequest(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Takes the values the service wrote back.
     */
    public void readFromParcel(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
    }

    public static final Creator<FelicaRequest> CREATOR = new Creator<FelicaRequest>() {
        @Override
        public FelicaRequest createFromParcel(Parcel in) {
            return new FelicaRequest(in);
        }

        @Override
        public FelicaRequest[] newArray(int size) {
            return new FelicaRequest[size];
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
