/*
 * Decodes a GetServiceRequest from a parcel one field at a time, in whatever order the fields
 * appear, then hands the collected values to its constructor. Each value starts at a default (0,
 * false or null) and keeps it when the parcel lacks that id, so parcels missing some fields still
 * decode. Unknown ids are skipped, and the final size check makes sure the reads did not overrun
 * the object.
 */
package auth.internal;

/**
 * Creator for GetServiceRequest.
 */
public final class GetServiceRequestCreator implements android.os.Parcelable.Creator<auth.internal.GetServiceRequest> {
    public GetServiceRequestCreator() {
    }

    @java.lang.Override
    public final auth.internal.GetServiceRequest createFromParcel(android.os.Parcel parcel) {
        // The returned end position bounds the loop, so data in the parcel after this object is
        // never consumed.
        int validSize = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // These defaults reach the constructor for any id absent from the parcel. For example, a
        // parcel with no field 12 yields full = false, and one with no field 4 yields a null
        // package name.
        int version = 0;
        int service = 0;
        int endpoints = 0;
        java.lang.String pkg = null;
        android.os.IBinder accessor = null;
        com.google.android.gms.common.api.Scope[] scopes = null;
        android.os.Bundle bundle = null;
        android.accounts.Account account = null;
        com.google.android.gms.common.Feature[] features = null;
        com.google.android.gms.common.Feature[] more_features = null;
        boolean full = false;
        // If an id repeats, the later value overwrites the earlier one, so the last occurrence
        // wins.
        while (parcel.dataPosition() < validSize) {
            int param = parcel.readInt();
            // Only the low 16 bits name the field. No case handles id 9, so it falls to the
            // default branch and is skipped like any unknown id.
            switch (0xFFFF & param) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, param);
                    break;
                case 2:
                    service = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, param);
                    break;
                case 3:
                    endpoints = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, param);
                    break;
                case 4:
                    pkg = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, param);
                    break;
                case 5:
                    accessor = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readIBinder(parcel, param);
                    break;
                case 6:
                    scopes = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedArray(parcel, param, com.google.android.gms.common.api.Scope.CREATOR);
                    break;
                case 7:
                    bundle = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(parcel, param);
                    break;
                case 8:
                    account = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, param, android.accounts.Account.CREATOR);
                    break;
                case 10:
                    features = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedArray(parcel, param,
                            com.google.android.gms.common.Feature.CREATOR);
                    break;
                case 11:
                    more_features = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedArray(parcel, param,
                            com.google.android.gms.common.Feature.CREATOR);
                    break;
                case 12:
                    full = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, param);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, param);
                    break;
            }
        }
        // Throws if the position after the loop is not exactly validSize.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, validSize);
        // The argument order must match the constructor's parameter order. Several neighbouring
        // arguments share a type, such as the three ints and the two Feature arrays, so a swap
        // would still compile.
        return new auth.internal.GetServiceRequest(version, service, endpoints, pkg, accessor, scopes, bundle, account, features, more_features, full);
    }

    @java.lang.Override
    public final auth.internal.GetServiceRequest[] newArray(int size) {
        return new auth.internal.GetServiceRequest[size];
    }

    public GetServiceRequestCreator(int i) {
    }
}
