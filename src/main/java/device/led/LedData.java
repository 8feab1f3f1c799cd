package device.led;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which LED a request drives.
 */
public class LedData implements Parcelable {

    public static final LedData BLUE = new LedData(1);
    public static final LedData YELLOW = new LedData(2);
    public static final LedData GREEN = new LedData(3);
    public static final LedData RED = new LedData(4);

    private final int led;

    public LedData(int led) {
        this.led = led;
    }

    protected LedData(Parcel in) {
        this.led = in.readInt();
    }

    public int getLed() {
        return led;
    }

    public static final Creator<LedData> CREATOR = new Creator<LedData>() {
        @Override
        public LedData createFromParcel(Parcel in) {
            return new LedData(in);
        }

        @Override
        public LedData[] newArray(int size) {
            return new LedData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(led);
    }
}
