/*
 * Carries an authorization request across a binder boundary. It holds the scopes being asked for,
 * an optional account or account accessor binder, and two optional session ids. The two
 * convenience constructors fix the version at 3, and callers may then chain setSessionId and
 * setAltSessionId before the object is parceled. writeToParcel lays the fields out by ids 1 to 6,
 * and the annotated constructor takes them back positionally by the same ids. getAccount prefers
 * the stored account and only asks the accessor when no account was given.
 */
package auth.internal;

import javax.annotation.Nullable;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "AuthAccountRequestCreator")
public class AuthAccountRequest extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final android.os.Parcelable.Creator<auth.internal.AuthAccountRequest> CREATOR = new internal.AuthAccountRequestCreator(0);

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.VersionField(id = 1)
    public final int versionCode;

    @Deprecated
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 2)
    public final android.os.IBinder accessor;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 3)
    public final com.google.android.gms.common.api.Scope[] scopes;

    /**
     * Boxed so an unset session id stays null; like altSessionId, a null value is not written to
     * the parcel at all.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 4)
    public java.lang.Integer sessionId;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 5)
    public java.lang.Integer altSessionId;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 6, type = "android.accounts.Account")
    public android.accounts.Account account;

    /**
     * Stores every value by its parcel id exactly as given, keeping the same array and binder
     * references, with no null checks.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public AuthAccountRequest(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) int versionCode, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) android.os.IBinder accessor, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) com.google.android.gms.common.api.Scope[] scopes, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) java.lang.Integer sessionId, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 5) java.lang.Integer altSessionId, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 6) android.accounts.Account account) {
        super();
        this.versionCode = versionCode;
        this.accessor = accessor;
        this.scopes = scopes;
        this.sessionId = sessionId;
        this.altSessionId = altSessionId;
        this.account = account;
    }

    @Deprecated
    public AuthAccountRequest(com.google.android.gms.common.internal.IAccountAccessor accessor, java.util.Set<com.google.android.gms.common.api.Scope> scopes) {
        // Both accessor and scopes are dereferenced here, so neither may be null. A set of two
        // scopes becomes a two-element array, and the account and both session ids start out null.
        this(3, accessor.asBinder(), scopes.toArray(new com.google.android.gms.common.api.Scope[scopes.size()]), null, null, null);
    }

    public AuthAccountRequest(android.accounts.Account account, java.util.Set<com.google.android.gms.common.api.Scope> scopes) {
        // checkNotNull rejects a null account before it is stored, so requests built this way
        // carry an account and no accessor binder.
        this(3, null, scopes.toArray(new com.google.android.gms.common.api.Scope[scopes.size()]), null, null,
                com.google.android.gms.common.internal.Preconditions.checkNotNull(account));
    }

    @Nullable
    public java.lang.Integer getAltSessionId() {
        return altSessionId;
    }

    public java.util.Set<com.google.android.gms.common.api.Scope> getScopeSet() {
        // Builds a fresh HashSet on every call, so changing the result leaves the scopes array
        // untouched, and a scope repeated in the array appears once.
        return new java.util.HashSet<com.google.android.gms.common.api.Scope>(java.util.Arrays.asList(scopes));
    }

    public auth.internal.AuthAccountRequest setSessionId(@Nullable java.lang.Integer sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public android.accounts.Account getAccount() {
        // A stored account wins. The accessor binder is only wrapped and asked for its account
        // when no account was set, and null comes back when neither is present.
        if (account != null) {
            return account;
        } else if (accessor != null) {
            return com.google.android.gms.common.internal.AccountAccessor.getAccountBinderSafe(com.google.android.gms.common.internal.IAccountAccessor.Stub.asInterface(accessor));
        }
        return null;
    }

    public auth.internal.AuthAccountRequest setAltSessionId(@Nullable java.lang.Integer altSessionId) {
        this.altSessionId = altSessionId;
        return this;
    }

    @Nullable
    public java.lang.Integer getSessionId() {
        return sessionId;
    }


    @java.lang.Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // The header is reserved first, and finishObjectHeader fills in the object's length at the
        // end; a reader uses that length to know where this object stops.
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 1, versionCode);
        // With the false flag, a null accessor, scopes array, session id or account is left out
        // rather than written, so a reader keeps its default for that id.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeIBinder(out, 2, this.accessor, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeTypedArray(out, 3, scopes, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeIntegerObject(out, 4, sessionId, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeIntegerObject(out, 5, altSessionId, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(out, 6, account, flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }

}
