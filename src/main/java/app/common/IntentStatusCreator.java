/*
 * Rebuilds a ConnectionResult from a Parcel written in the safe-parcel format. The object header
 * gives the end position, and each field header selects which field its value fills. Fields 2, 3
 * and 4 supply the status code, pending intent and message. Field 1 is read as a version code but
 * never passed to the result. Absent fields keep their defaults of 0 or null.
 */
package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentStatusCreator implements Parcelable.Creator {

    public IntentStatusCreator() {}

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the parcel position where this object's payload ends, which bounds the loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        PendingIntent pendingIntent = null;
        String message = null;
        int statusCode = 0;
        // Read fields by id until the object ends; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits hold the field id, so a header of 0x00080002 selects case 2.
            switch (header & 0xffff) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionResult(statusCode, pendingIntent, message);
    }

    @Override
    public final Object[] newArray(int size) {
        // Builds an array of the concrete type, so casts to ConnectionResult[] succeed.
        return new ConnectionResult[size];
    }

    /**
     * The int argument is never used, so this behaves like the no-argument constructor.
     */
    public IntentStatusCreator(int ignored) {}
}
