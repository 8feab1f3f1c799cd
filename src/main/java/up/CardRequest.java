package up;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which cards a card check looks for (pay service card reader API). Its values travel as a Bundle.
 */
public class CardRequest implements Parcelable {

    private final Bundle values;

    public CardRequest(Bundle values) {
        this.values = values;
    }

    protected CardRequest(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
    }

    public static final Creator<CardRequest> CREATOR = new Creator<CardRequest>() {
        @Override
        public CardRequest createFromParcel(Parcel in) {
            return new CardRequest(in);
        }

        @Override
        public CardRequest[] newArray(int size) {
            return new CardRequest[size];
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
