package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class RemoveHarmfulAppDataCreator implements Parcelable.Creator {
    public RemoveHarmfulAppDataCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        int appIndex = 0;
        boolean removeAll = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header give the field id. Other ids are skipped.
            switch (65535 & readInt) {
                case 2:
                    appIndex = ParcelReader.readInt(parcel, readInt);
                    break;
                case 3:
                    removeAll = ParcelReader.readBoolean(parcel, readInt);
                    break;
                default:
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new RemoveHarmfulAppData(appIndex, removeAll);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RemoveHarmfulAppData[i];
    }

    public RemoveHarmfulAppDataCreator(int i) {
    }
}
