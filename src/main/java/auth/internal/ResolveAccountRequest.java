/*
 * Asks for an account to be resolved, carrying the account, a session id and an optional sign-in
 * account hint. The short constructor sets the version code to 2. writeToParcel reads each value
 * through its getter and writes ids 1 to 4. All fields are final, so an instance does not change
 * after construction.
 */
package auth.internal;

@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "ResolveAccountRequestCreator")
public class ResolveAccountRequest extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    public static final android.os.Parcelable.Creator<auth.internal.ResolveAccountRequest> CREATOR = new auth.internal.AuthAccountCreator(0);

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(id = 2, getter = "getAccount")
    public final android.accounts.Account account;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.VersionField(id = 1)
    public final int versionCode;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getSessionId", id = 3)
    public final int sessionId;

    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getSignInAccountHint", id = 4)
    public final com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint;

    /**
     * Used with parceled values; it stores each one as given and checks none of them for null.
     */
    @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
    public ResolveAccountRequest(@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 1) int versionCode, @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) android.accounts.Account account,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) int sessionId,
            @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint) {
        super();
        this.versionCode = versionCode;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccountHint = signInAccountHint;
    }

    public ResolveAccountRequest(android.accounts.Account account, int sessionId,
            com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccountHint) {
        // Fixes the version at 2. For example, new ResolveAccountRequest(account, 5, null) has
        // versionCode 2, sessionId 5 and no hint.
        this(2, account, sessionId, signInAccountHint);
    }

    @androidx.annotation.Nullable
    public com.google.android.gms.auth.api.signin.GoogleSignInAccount getSignInAccountHint() {
        return signInAccountHint;
    }

    public android.accounts.Account getAccount() {
        return account;
    }

    public int getSessionId() {
        return sessionId;
    }

    @java.lang.Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 1, versionCode);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(out, 2, getAccount(), flags, false);
        // The session id is a primitive int, so field 3 is always written, even when it is 0.
        int localSessionId = getSessionId();
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 3, localSessionId);
        // A null hint, like a null account, is left out because of the false flag, so a reader
        // finds no field 4.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(out, 4, getSignInAccountHint(), flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, start);
    }

}
