package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The devices the device manager service hands out; parcelled by name.
 */
public enum DeviceId implements Parcelable {
    BEEP, EX_SERIAL_PORT_1, EX_SERIAL_PORT_2, K9DOCK, PSAM1, PSAM2, PSAM3, PSAM4, PSAM5, PSAM6, DUKPT, EMV,
    EXTERNAL_PINPAD, FACE, IC_CARD, LED, MAG_CARD, METHOD_AUTH, MIFARE, PERSIST_STORAGE, PINPAD, PRINTER, RF_CARD,
    SCANNER, SCANPRO, SERIAL_PORT, SYSTEM;

    public static final Creator<DeviceId> CREATOR = new Creator<DeviceId>() {
        @Override
        public DeviceId createFromParcel(Parcel in) {
            return DeviceId.valueOf(in.readString());
        }

        @Override
        public DeviceId[] newArray(int size) {
            return new DeviceId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
