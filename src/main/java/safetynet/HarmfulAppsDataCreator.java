package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class HarmfulAppsDataCreator implements Parcelable.Creator {
    public HarmfulAppsDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String packageName = null;
        byte[] apkHash = null;
        int threatType = 0;
        int end = ParcelReader.readObjectEnd(parcel);
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits give the field id; for example, 0x00040004 masks to 4. Ids other
            // than 2 to 4 are skipped.
            switch (65535 & readInt) {
                case 2:
                    packageName = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    apkHash = ParcelReader.readByteArray(parcel, readInt);
                    break;
                case 4:
                    threatType = ParcelReader.readInt(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new HarmfulAppsData(packageName, apkHash, threatType);
    }

    @Override
    public final Object[] newArray(int i) {
        return new HarmfulAppsData[i];
    }

    public HarmfulAppsDataCreator(int i) {
    }
}
