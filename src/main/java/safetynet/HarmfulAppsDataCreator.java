/*
 * Decodes HarmfulAppsData from SafeParcel fields, dispatching on the id held in the low 16 bits of
 * each header.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class HarmfulAppsDataCreator implements Parcelable.Creator {
    public HarmfulAppsDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // These are the values used when a field is absent: a null name, a null hash and threat
        // type 0.
        String packageName = null;
        byte[] apkHash = null;
        int threatType = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // For example, a header whose low 16 bits are 3 reads the byte array. An unknown id
            // such as 7 is skipped by its size, and a repeated id overwrites the earlier value.
            switch (65535 & readInt) {
                case 2:
                    packageName = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    apkHash = SafeParcelReader.createByteArray(parcel, readInt);
                    break;
                case 4:
                    threatType = SafeParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Throws if the last field did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new HarmfulAppsData(packageName, apkHash, threatType);
    }

    @Override
    public final Object[] newArray(int i) {
        return new HarmfulAppsData[i];
    }

    public HarmfulAppsDataCreator(int i) {
    }
}
