package auth.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcel.ParcelReader;

public final class AuthAccountCreator
		implements Parcelable.Creator {
	public AuthAccountCreator() {}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readHeader(parcel);
		GoogleSignInAccount signInAccount = null;
		Account account = null;
		int thirdValue = 0;
		int firstValue = 0;

		while (parcel.dataPosition() < end) {
			int fieldHeader = parcel.readInt();
			switch (65535 & fieldHeader) {
			case 1:
				firstValue = ParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				account = ParcelReader.readParcelable(parcel, fieldHeader, Account.CREATOR);
				break;
			case 3:
				thirdValue = ParcelReader.readInt(parcel, fieldHeader);
				break;
			case 4:
				signInAccount = ParcelReader.readParcelable(parcel, fieldHeader,
						GoogleSignInAccount.CREATOR);
				break;
			default:
				ParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}

		// Called after the loop so the parcel position ends exactly at end.
		ParcelReader.finishHeader(parcel, end);
		return new ResolveAccountRequest(firstValue, account, thirdValue, signInAccount);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ResolveAccountRequest[size];
	}

	public AuthAccountCreator(int i) {}
}
