// Stand-in for the creator that Play services generates for AuthAccountRequest (play-services-base, served only
// under an obfuscated name): rebuilds auth.internal.AuthAccountRequest from the fields its writeToParcel writes.
package internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import auth.internal.AuthAccountRequest;

public final class AuthAccountRequestCreator implements Parcelable.Creator<AuthAccountRequest> {

    public AuthAccountRequestCreator(int ignored) {
    }

    @Override
    public AuthAccountRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        IBinder accessor = null;
        Scope[] scopes = null;
        Integer sessionId = null;
        Integer altSessionId = null;
        Account account = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    accessor = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                case 4:
                    sessionId = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                case 5:
                    altSessionId = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                case 6:
                    account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthAccountRequest(versionCode, accessor, scopes, sessionId, altSessionId, account);
    }

    @Override
    public AuthAccountRequest[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
