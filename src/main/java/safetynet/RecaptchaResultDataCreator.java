/*
 * Rebuilds RecaptchaResultData from a Parcel by walking SafeParcel field headers up to the
 * object's end offset.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RecaptchaResultDataCreator implements Parcelable.Creator {
    public RecaptchaResultDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String tokenResult = null;
        // The field id sits in the header's low 16 bits, and only id 2 is kept. Other ids are
        // skipped by their encoded size, a repeated id 2 overwrites the earlier token, and with no
        // id 2 the token stays null.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            if ((65535 & readInt) != 2) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                tokenResult = SafeParcelReader.createString(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RecaptchaResultData(tokenResult);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RecaptchaResultData[i];
    }

    public RecaptchaResultDataCreator(int i) {
    }
}
