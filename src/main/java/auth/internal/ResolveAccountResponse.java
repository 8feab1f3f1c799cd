/*
 * Answers an account resolution with a ConnectionResult, an optional account accessor binder and
 * two flags. The short constructors use version 1, no accessor and both flags false. setAccessor,
 * setSaveDefaultAccount and setFromCrossClientAuth then fill in the rest and return the same
 * object for chaining. The accessor is kept as a raw binder so it can be parceled directly, and
 * getAccessor turns it back into an interface when asked. Equality looks only at the connection
 * result and the accessor.
 */
package auth.internal;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "ResolveAccountResponseCreator")
public class ResolveAccountResponse extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final android.os.Parcelable.Creator<auth.internal.ResolveAccountResponse> CREATOR = new auth.internal.ConnectionInfoCreator(0);

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 2)
    public android.os.IBinder accessor;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getConnectionResult", id = 3)
    public com.google.android.gms.common.ConnectionResult connectionResult;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.VersionField(id = 1)
    public final int versionCode;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getSaveDefaultAccount", id = 4)
    public boolean saveDefaultAccount;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "isFromCrossClientAuth", id = 5)
    public boolean fromCrossClientAuth;

    /**
     * Wraps the status code in a ConnectionResult with no resolution PendingIntent. For example,
     * code 0 gives version 1, a ConnectionResult for 0, no accessor and both flags false.
     */
    public ResolveAccountResponse(int connectionStatusCode) {
        this(new com.google.android.gms.common.ConnectionResult(connectionStatusCode, null));
    }

    /**
     * Used with parceled values; each is stored exactly as given.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public ResolveAccountResponse(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) int versionCode, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) android.os.IBinder accessor,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) com.google.android.gms.common.ConnectionResult connectionResult,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) boolean saveDefaultAccount,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 5) boolean fromCrossClientAuth) {
        super();
        this.versionCode = versionCode;
        this.accessor = accessor;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }

    public ResolveAccountResponse(com.google.android.gms.common.ConnectionResult connectionResult) {
        this(1, null, connectionResult, false, false);
    }

    public com.google.android.gms.common.ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    public boolean getSaveDefaultAccount() {
        return saveDefaultAccount;
    }

    public boolean isFromCrossClientAuth() {
        return fromCrossClientAuth;
    }

    public auth.internal.ResolveAccountResponse setAccessor(com.google.android.gms.common.internal.IAccountAccessor accessor) {
        // Only the binder is kept, so passing null clears the field and getAccessor then returns
        // null.
        this.accessor = accessor == null ? null : accessor.asBinder();
        return this;
    }

    public auth.internal.ResolveAccountResponse setFromCrossClientAuth(boolean fromCrossClientAuth) {
        this.fromCrossClientAuth = fromCrossClientAuth;
        return this;
    }

    public auth.internal.ResolveAccountResponse setSaveDefaultAccount(boolean saveDefaultAccount) {
        this.saveDefaultAccount = saveDefaultAccount;
        return this;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof auth.internal.ResolveAccountResponse)) {
            return false;
        }

        auth.internal.ResolveAccountResponse other = (auth.internal.ResolveAccountResponse) obj;

        // versionCode and both flags play no part, so responses that differ only in
        // saveDefaultAccount compare equal. connectionResult on this side is dereferenced, so it
        // must be non-null for the comparison to run.
        return connectionResult.equals(other.connectionResult) && java.util.Objects.equals(getAccessor(), other.getAccessor());
    }

    @java.lang.Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 1, versionCode);
        // The accessor goes out as its raw binder, and a null one is omitted because of the false
        // flag.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeIBinder(out, 2, accessor, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(out, 3, getConnectionResult(), flags, false);
        // Both flags are primitives, so fields 4 and 5 are always written, false included.
        boolean flag = getSaveDefaultAccount();
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(out, 4, flag);
        flag = isFromCrossClientAuth();
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(out, 5, flag);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }

    public com.google.android.gms.common.internal.IAccountAccessor getAccessor() {
        // Wraps the stored binder anew on every call. A null binder gives null, as generated AIDL
        // asInterface does for null.
        return com.google.android.gms.common.internal.IAccountAccessor.Stub.asInterface(accessor);
    }
}
