/*
 * Rebuilds a ScopeRequest from a SafeParcel-layout parcel. The low 16 bits of each field header
 * select the field: 1 to 3 are ints and 4 is a typed Scope array. Unknown ids are skipped, missing
 * fields stay 0 or null, and ensureAtEnd checks that reading ended at the offset from
 * validateObjectHeader.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthScopeCreator
		implements Parcelable.Creator {
	public AuthScopeCreator() {}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		Scope[] scopes = null;
		int secondValue = 0;
		int thirdValue = 0;
		int firstValue = 0;

		while (parcel.dataPosition() < end) {
			int fieldHeader = parcel.readInt();
			switch (65535 & fieldHeader) {
			case 1:
				firstValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				secondValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 3:
				thirdValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 4:
				scopes = SafeParcelReader.createTypedArray(parcel, fieldHeader,
						Scope.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new ScopeRequest(firstValue, secondValue, thirdValue, scopes);
	}

	@Override
	public final Object[] newArray(int size) {
		// The array type matches what createFromParcel returns.
		return new ScopeRequest[size];
	}

	public AuthScopeCreator(int i) {}
}
