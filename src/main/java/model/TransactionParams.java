package model;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Parameters of an EMV transaction (pay service EMV API). Its values travel as a Bundle.
 */
public class TransactionParams extends BundleParcelable {

    public TransactionParams(Bundle values) {
        super(values);
    }

    protected TransactionParams(Parcel in) {
        super(in);
    }

    public static final Creator<TransactionParams> CREATOR = new Creator<TransactionParams>() {
        @Override
        public TransactionParams createFromParcel(Parcel in) {
            return new TransactionParams(in);
        }

        @Override
        public TransactionParams[] newArray(int size) {
            return new TransactionParams[size];
        }
    };
}
