/*
 * Parcelable request pairing an integer index with a remove-all flag. They are sent as SafeParcel
 * fields 2 and 3 and decoded by RemoveHarmfulAppDataCreator.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

@SafeParcelable.Class(creator = "RemoveHarmfulAppDataCreator")
@SafeParcelable.Reserved(1)
public final class RemoveHarmfulAppData extends AbstractSafeParcelable {

    public static final Parcelable.Creator<RemoveHarmfulAppData> CREATOR = new RemoveHarmfulAppDataCreator(0);
    @SafeParcelable.Field(id = 2)
    public final int appIndex;
    @SafeParcelable.Field(id = 3)
    public final boolean removeAll;

    @SafeParcelable.Constructor
    public RemoveHarmfulAppData(@SafeParcelable.Param(id = 2) int appIndex, @SafeParcelable.Param(id = 3) boolean removeAll) {
        super();
        this.appIndex = appIndex;
        this.removeAll = removeAll;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        int appIndex = this.appIndex;
        SafeParcelWriter.writeInt(parcel, 2, appIndex);
        // The flag is written as the int 1 or 0, and the creator reads field 3 back with
        // readBoolean. Both sides must keep this single-int form.
        int removeAll = this.removeAll ? 1 : 0;
        SafeParcelWriter.writeInt(parcel, 3, removeAll);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
