package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseParcelable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;

/**
 * Field 2 is an index and field 3 a flag. Both ids must match RemoveHarmfulAppDataCreator.
 */
@ParcelSpec.ClassSpec(creator = "RemoveHarmfulAppDataCreator")
@ParcelSpec.Reserved(1)
public final class RemoveHarmfulAppData extends BaseParcelable {

    public static final Parcelable.Creator<RemoveHarmfulAppData> CREATOR = new RemoveHarmfulAppDataCreator(0);
    @ParcelSpec.Field(id = 2)
    public final int appIndex;
    @ParcelSpec.Field(id = 3)
    public final boolean removeAll;

    @ParcelSpec.Constructor
    public RemoveHarmfulAppData(@ParcelSpec.Param(id = 2) int appIndex, @ParcelSpec.Param(id = 3) boolean removeAll) {
        super(0);
        this.appIndex = appIndex;
        this.removeAll = removeAll;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        int appIndex = this.appIndex;
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(appIndex);
        // The boolean travels as an int, 1 or 0, after a 4-byte header, which readBoolean on the
        // reading side expects.
        int removeAll = this.removeAll ? 1 : 0;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(removeAll);
        ParcelWriter.finishObject(parcel, start);
    }
}
