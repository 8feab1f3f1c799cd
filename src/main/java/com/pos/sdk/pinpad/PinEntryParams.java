package com.pos.sdk.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameters of a PIN entry on the pin pad, filled by PinRequest.Builder, and of a key load (crypto4.KeyParams2).
 */
@Getter
@Setter
public class PinEntryParams implements Parcelable {

    private String account;
    private int pinPadMode;
    private byte pinRequired;
    private int count;
    private boolean enabled;
    private String encoded;
    private byte entryTimes;
    private boolean flag;
    private int index;
    private byte keyUsage;
    private byte mode;
    private byte offset;
    private byte[] payload;
    private boolean random;
    private int retry;
    private boolean silent;
    private boolean verify;
    private byte[] data;
    private byte length;
    private boolean autoIncrement;
    private byte useCount;
    private byte role;
    private boolean dirty;
    private boolean reset;
    private boolean check;
    private int counter;
    private String iv;
    private int keyIndex;
    private int keyType;
    private String keyValue;
    private int version;

    public PinEntryParams() {
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag != 0;
    }

    protected PinEntryParams(Parcel in) {
        account = in.readString();
        pinPadMode = in.readInt();
        pinRequired = in.readByte();
        count = in.readInt();
        enabled = in.readByte() != 0;
        encoded = in.readString();
        entryTimes = in.readByte();
        flag = in.readByte() != 0;
        index = in.readInt();
        keyUsage = in.readByte();
        mode = in.readByte();
        offset = in.readByte();
        payload = in.createByteArray();
        random = in.readByte() != 0;
        retry = in.readInt();
        silent = in.readByte() != 0;
        verify = in.readByte() != 0;
        data = in.createByteArray();
        length = in.readByte();
        autoIncrement = in.readByte() != 0;
        useCount = in.readByte();
        role = in.readByte();
        dirty = in.readByte() != 0;
        reset = in.readByte() != 0;
        check = in.readByte() != 0;
        counter = in.readInt();
        iv = in.readString();
        keyIndex = in.readInt();
        keyType = in.readInt();
        keyValue = in.readString();
        version = in.readInt();
    }

    public static final Creator<PinEntryParams> CREATOR = new Creator<PinEntryParams>() {
        @Override
        public PinEntryParams createFromParcel(Parcel in) {
            return new PinEntryParams(in);
        }

        @Override
        public PinEntryParams[] newArray(int size) {
            return new PinEntryParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeInt(pinPadMode);
        dest.writeByte(pinRequired);
        dest.writeInt(count);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(encoded);
        dest.writeByte(entryTimes);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeInt(index);
        dest.writeByte(keyUsage);
        dest.writeByte(mode);
        dest.writeByte(offset);
        dest.writeByteArray(payload);
        dest.writeByte((byte) (random ? 1 : 0));
        dest.writeInt(retry);
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeByte((byte) (verify ? 1 : 0));
        dest.writeByteArray(data);
        dest.writeByte(length);
        dest.writeByte((byte) (autoIncrement ? 1 : 0));
        dest.writeByte(useCount);
        dest.writeByte(role);
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (reset ? 1 : 0));
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeInt(counter);
        dest.writeString(iv);
        dest.writeInt(keyIndex);
        dest.writeInt(keyType);
        dest.writeString(keyValue);
        dest.writeInt(version);
    }
}
