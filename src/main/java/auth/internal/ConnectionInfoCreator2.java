/*
 * Reads a ConnectionInfo back from a parcel by walking its fields up to the end of the object. It
 * keeps the bundle and the feature array and skips any field id it does not know.
 */
package auth.internal;

/**
 * Creator used to create a ConnectionInfo object.
 */
public final class ConnectionInfoCreator2 implements android.os.Parcelable.Creator<auth.internal.ConnectionInfo> {
    public ConnectionInfoCreator2() {
    }

    @java.lang.Override
    public final auth.internal.ConnectionInfo createFromParcel(android.os.Parcel parcel) {
        // Returns the position where this object ends, so the loop stops there rather than at the
        // end of the whole parcel.
        int validSize = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        android.os.Bundle bundle = null;
        com.google.android.gms.common.Feature[] features = null;
        while (parcel.dataPosition() < validSize) {
            int param = parcel.readInt();
            // The low 16 bits of each field header hold the field id. For example, the header
            // 0x00040002 is field 2 with a 4-byte payload.
            switch (0xFFFF & param) {
                case 1:
                    bundle = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(parcel, param);
                    break;
                case 2:
                    features = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedArray(parcel, param,
                            com.google.android.gms.common.Feature.CREATOR);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, param);
                    break;
            }
        }
        // Fails unless reading landed exactly on the object's end, which catches a field that ran
        // past its declared length.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, validSize);
        return new auth.internal.ConnectionInfo(bundle, features);
    }

    @java.lang.Override
    public final auth.internal.ConnectionInfo[] newArray(int size) {
        return new auth.internal.ConnectionInfo[size];
    }

    public ConnectionInfoCreator2(int i) {
    }
}
