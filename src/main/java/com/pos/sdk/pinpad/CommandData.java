package com.pos.sdk.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A MAC request to the pin pad, filled by MacRequest.Builder: key, usage, algorithm, data (hex), initial value
 * (hex) and extra parameters.
 */
@Getter
@Setter
public class CommandData implements Parcelable {

    private byte keyIndex;
    private byte keyUsage;
    private byte algorithm;
    private String data;
    private String initValue;
    private final Map<String, String> params = new HashMap<>();

    public CommandData() {
    }

    protected CommandData(Parcel in) {
        keyIndex = in.readByte();
        keyUsage = in.readByte();
        algorithm = in.readByte();
        data = in.readString();
        initValue = in.readString();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            params.put(in.readString(), in.readString());
        }
    }

    public static final Creator<CommandData> CREATOR = new Creator<CommandData>() {
        @Override
        public CommandData createFromParcel(Parcel in) {
            return new CommandData(in);
        }

        @Override
        public CommandData[] newArray(int size) {
            return new CommandData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(keyIndex);
        dest.writeByte(keyUsage);
        dest.writeByte(algorithm);
        dest.writeString(data);
        dest.writeString(initValue);
        dest.writeInt(params.size());
        for (Map.Entry<String, String> e : params.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }
}
