/*
 * A packer whose length prefix is two bytes, shared through the static instance.
 */
package config.sax;

/**
 * 长度域为两个字节的组包类
 *
 */
public class TwoByteLengthPacker extends Iso8583Packer{

    @Override
    public byte[] encodeLength(int len) {
        // Base 255: a length of 300 gives {1, 45}, since 300/255 = 1 and 300%255 = 45.
        byte[] bLength = new byte[2];
        bLength[0] = (byte)(len/255);
        bLength[1] = (byte)(len%255);
        return bLength;
    }

    public TwoByteLengthPacker(){
        super(0);
    }

    public static TwoByteLengthPacker getInstance(){
        return instance;
    }

    public TwoByteLengthPacker(int i){
        super(0);
    }

    public static TwoByteLengthPacker instance = new TwoByteLengthPacker(0);
}
