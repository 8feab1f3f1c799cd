package auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.ConnectionResult;
import parcel.ParcelReader;

public final class ConnectionInfoCreator
		implements Parcelable.Creator {
	public ConnectionInfoCreator() {}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readHeader(parcel);
		ConnectionResult connectionResult = null;
		IBinder binder = null;
		int firstValue = 0;
		boolean fourthFlag = false;
		boolean fifthFlag = false;

		while (parcel.dataPosition() < end) {
			int fieldHeader = parcel.readInt();
			switch (65535 & fieldHeader) {
			case 1:
				firstValue = ParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				binder = ParcelReader.readBinder(parcel, fieldHeader);
				break;
			case 3:
				connectionResult = ParcelReader.readParcelable(parcel, fieldHeader, ConnectionResult.CREATOR);
				break;
			case 4:
				fourthFlag = ParcelReader.readBoolean(parcel, fieldHeader);
				break;
			case 5:
				fifthFlag = ParcelReader.readBoolean(parcel, fieldHeader);
				break;
			default:
				ParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}

		// Called after the loop so the parcel position ends exactly at end.
		ParcelReader.finishHeader(parcel, end);
		return new ResolveAccountResponse(firstValue, binder, connectionResult, fourthFlag, fifthFlag);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ResolveAccountResponse[size];
	}

	public ConnectionInfoCreator(int i) {}
}
