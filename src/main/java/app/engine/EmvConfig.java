package app.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scan result handed to ScanProCallback.onScanResults: the decoded text and its format.
 */
public class EmvConfig implements Parcelable {

    private final String text;
    private final String format;

    public EmvConfig(String text, String format) {
        this.text = text;
        this.format = format;
    }

    protected EmvConfig(Parcel in) {
        this.text = in.readString();
        this.format = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public static final Creator<EmvConfig> CREATOR = new Creator<EmvConfig>() {
        @Override
        public EmvConfig createFromParcel(Parcel in) {
            return new EmvConfig(in);
        }

        @Override
        public EmvConfig[] newArray(int size) {
            return new EmvConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(format);
    }
}
