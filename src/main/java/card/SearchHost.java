package card;

import android.os.Bundle;
import android.os.Parcel;

import model.BundleParcelable;

/**
 * An application offered for selection in an EMV transaction (pay service card API). Its values travel as a Bundle.
 */
public class SearchHost extends BundleParcelable {

    public SearchHost(Bundle values) {
        super(values);
    }

    protected SearchHost(Parcel in) {
        super(in);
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
}
