package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseParcelable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;

/**
 * Carries one token string as field 2, which RecaptchaResultDataCreator reads back by id. Changing
 * the id breaks reading.
 */
@ParcelSpec.ClassSpec(creator = "RecaptchaResultDataCreator")
@ParcelSpec.Reserved(1)
public final class RecaptchaResultData extends BaseParcelable {

    public static final Parcelable.Creator<RecaptchaResultData> CREATOR = new RecaptchaResultDataCreator(0);
    @ParcelSpec.Field(getter = "getTokenResult", id = 2)
    public final String tokenResult;

    @ParcelSpec.Constructor
    public RecaptchaResultData(@ParcelSpec.Param(id = 2) String tokenResult) {
        super(0);
        this.tokenResult = tokenResult;
    }

    public final String getTokenResult() {
        return this.tokenResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Written through the getter named in the field spec.
        ParcelWriter.writeString(parcel, 2, getTokenResult(), false);
        ParcelWriter.finishObject(parcel, start);
    }
}
