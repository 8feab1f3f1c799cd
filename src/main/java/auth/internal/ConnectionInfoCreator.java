/*
 * Rebuilds a ResolveAccountResponse from a SafeParcel-layout parcel. The low 16 bits of each field
 * header select the field: 1 is an int, 2 an IBinder, 3 a ConnectionResult parcelable, and 4 and 5
 * are booleans. Other ids are skipped, and missing fields keep 0, null or false. ensureAtEnd
 * checks that reading stopped at the end offset from validateObjectHeader.
 */
package auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionInfoCreator
		implements Parcelable.Creator {
	public ConnectionInfoCreator() {}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		ConnectionResult connectionResult = null;
		IBinder binder = null;
		int firstValue = 0;
		boolean fourthFlag = false;
		boolean fifthFlag = false;

		while (parcel.dataPosition() < end) {
			int fieldHeader = parcel.readInt();
			switch (65535 & fieldHeader) {
			case 1:
				firstValue = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				binder = SafeParcelReader.readIBinder(parcel, fieldHeader);
				break;
			case 3:
				connectionResult = SafeParcelReader.createParcelable(parcel, fieldHeader, ConnectionResult.CREATOR);
				break;
			case 4:
				fourthFlag = SafeParcelReader.readBoolean(parcel, fieldHeader);
				break;
			case 5:
				fifthFlag = SafeParcelReader.readBoolean(parcel, fieldHeader);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new ResolveAccountResponse(firstValue, binder, connectionResult, fourthFlag, fifthFlag);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ResolveAccountResponse[size];
	}

	/**
	 * Ignores its argument; equivalent to the no-argument constructor.
	 */
	public ConnectionInfoCreator(int i) {}
}
