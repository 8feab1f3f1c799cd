package dock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command sent to the dock: its code and payload.
 */
public class Command implements Parcelable {

    private final int code;
    private final byte[] data;

    public Command(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    protected Command(Parcel in) {
        this.code = in.readInt();
        this.data = in.createByteArray();
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel in) {
            return new Command(in);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByteArray(data);
    }
}
