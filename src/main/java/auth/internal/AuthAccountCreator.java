/*
 * Rebuilds a ResolveAccountRequest from a parcel in the SafeParcel layout. validateObjectHeader
 * returns the offset where the object ends. The low 16 bits of each field header give the field
 * id: ids 1 to 4 fill the constructor arguments, and any other id is skipped. Fields absent from
 * the parcel keep 0 or null, and ensureAtEnd checks that reading stopped at the end offset.
 */
package auth.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthAccountCreator
		implements Parcelable.Creator {
	public AuthAccountCreator() {}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		GoogleSignInAccount signInAccount = null;
		Account account = null;
		int thirdValue = 0;
		int firstValue = 0;

		while (parcel.dataPosition() < end) {
			int fieldHeader = parcel.readInt();
			switch (65535 & fieldHeader) {
			case 1:
				firstValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				account = SafeParcelReader.createParcelable(parcel, fieldHeader, Account.CREATOR);
				break;
			case 3:
				thirdValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 4:
				signInAccount = SafeParcelReader.createParcelable(parcel, fieldHeader,
						GoogleSignInAccount.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new ResolveAccountRequest(firstValue, account, thirdValue, signInAccount);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ResolveAccountRequest[size];
	}

	/**
	 * The int argument is ignored; this gives the same stateless creator.
	 */
	public AuthAccountCreator(int i) {}
}
