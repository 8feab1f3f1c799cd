// Stand-in for the MoreFun YSDK CPU card APDU (app.cpucard.CpuApdu, the YSDK's card APDU parcelable): the command
// (cla, ins, p1, p2, lc with dataIn, le; le < 0 = no Le) and the answer (dataOut, dataOutLen, swa, swb).
package app.cpucard;

import android.os.Parcel;
import android.os.Parcelable;

public class CpuApdu implements Parcelable {
    public byte cla;
    public byte ins;
    public byte p1;
    public byte p2;
    public int lc;
    public int le = -1;
    public byte[] dataIn = new byte[512];
    public byte[] dataOut = new byte[512];
    public int dataOutLen;
    public byte swa;
    public byte swb;

    public CpuApdu() {
    }

    protected CpuApdu(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        cla = in.readByte();
        ins = in.readByte();
        p1 = in.readByte();
        p2 = in.readByte();
        lc = in.readInt();
        le = in.readInt();
        in.readByteArray(dataIn);
        in.readByteArray(dataOut);
        dataOutLen = in.readInt();
        swa = in.readByte();
        swb = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(cla);
        dest.writeByte(ins);
        dest.writeByte(p1);
        dest.writeByte(p2);
        dest.writeInt(lc);
        dest.writeInt(le);
        dest.writeByteArray(dataIn);
        dest.writeByteArray(dataOut);
        dest.writeInt(dataOutLen);
        dest.writeByte(swa);
        dest.writeByte(swb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CpuApdu> CREATOR = new Creator<CpuApdu>() {
        @Override
        public CpuApdu createFromParcel(Parcel in) {
            return new CpuApdu(in);
        }

        @Override
        public CpuApdu[] newArray(int size) {
            return new CpuApdu[size];
        }
    };
}
