package card;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application offered for selection in an EMV transaction (pay service card API). Its values travel as a Bundle.
 */
public class SearchHost implements Parcelable {

    private final Bundle values;

    public SearchHost(Bundle values) {
        this.values = values;
    }

    protected SearchHost(Parcel in) {
        this.values = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getValues() {
        return values;
    }

    public static final Creator<SearchHost> CREATOR = new Creator<SearchHost>() {
        @Override
        public SearchHost createFromParcel(Parcel in) {
            return new SearchHost(in);
        }

        @Override
        public SearchHost[] newArray(int size) {
            return new SearchHost[size];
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
