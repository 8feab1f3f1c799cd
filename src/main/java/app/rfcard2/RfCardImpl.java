/*
 * Implements RfCard by turning each card operation into one native RFCmdIoctl call that takes a
 * command code, an int parameter array and an input byte array, while exchangeCmd uses the native
 * pass-through call instead. Each ioctl method allocates a fixed output buffer and a one-element
 * length array that the native side fills. A return of 1 counts as success: the first outLen bytes
 * are copied into a new array and logged as hex. Reads return that array or null; authority,
 * write, increaseCNT and checkTearingEvent return 0 on success and -1 otherwise, and discard the
 * response bytes.
 */
package app.rfcard2;

import android.content.Context;

import com.dorvovan.libcards.CardsJni;

import app.util.HexUtil;
import util3.Logger;

public class RfCardImpl implements RfCard {

    public Context context;

    public RfCardImpl(Context context) {
        this.context = context;
    }


    // RFCmdIoctl command codes
    public static final int CMD_GET_CARD_VERSION = 0x01;
    /**
     * These codes are the first argument of RFCmdIoctl and pick the card operation on the native
     * side.
     */
    public static final int CMD_READ = 0x02;
    public static final int CMD_FAST_READ = 0x03;
    public static final int CMD_WRITE = 0x04;
    public static final int CMD_WRITE_COMPAT = 0x05;
    public static final int CMD_READ_CNT = 0x06;
    public static final int CMD_INCREASE_CNT = 0x07;
    public static final int CMD_AUTHORITY = 0x08;
    public static final int CMD_READ_SIG = 0x09;
    public static final int CMD_CHECK_TEARING = 0x0A;
    public static final int CMD_RESERVED_0B = 0x0B;


    @Override
    public byte[] readCNT(byte blockNo) {
        Logger.debug("readCNT address:{}", blockNo);
        // The response buffer here holds 64 bytes, while most other operations allocate 128.
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        byte[] inData = {};
        // Widening a byte to int keeps its sign, so block numbers from 0x80 up reach the native
        // call as negative values, for example 0x80 becomes -128.
        int[] paramData = new int[]{blockNo};
        int result = CardsJni.instance.RFCmdIoctl(CMD_READ_CNT, paramData, inData, 0, outData, outLen);
        Logger.debug("readCNT RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        // Any result other than 1, failures included, gives null, and outLen[0] is then ignored.
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("readCNT:{}", HexUtil.bytesToHex(data));
            return data;
        }
        return null;
    }

    @Override
    public byte[] fastRead(byte blockStart, byte blockStop) {
        Logger.debug("fastRead minAddress:{} maxAddress:{}", blockStart, blockStop);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        byte[] inData = {};
        // Both block bounds travel in one parameter array, start first and stop second.
        int[] paramData = new int[]{blockStart, blockStop};
        int result = CardsJni.instance.RFCmdIoctl(CMD_FAST_READ, paramData, inData, 0, outData, outLen);
        Logger.debug("fastRead RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("fastRead data:{}", HexUtil.bytesToHex(data));
            return data;
        }
        return null;
    }

    @Override
    public int checkTearingEvent(byte blockNo) {
        Logger.debug("checkTearingEvent address:{}", blockNo);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        byte[] inData = {};
        int[] paramData = new int[]{blockNo};
        int result = CardsJni.instance.RFCmdIoctl(CMD_CHECK_TEARING, paramData, inData, 0, outData, outLen);
        Logger.debug("checkTearingEvent RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        // The response is only logged; callers learn nothing from it beyond 0 or -1.
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("checkTearingEvent data:{}", HexUtil.bytesToHex(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] getCardVersion() {
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        byte[] inData = {};
        // Version and authorisation pass an empty parameter array, because these commands name no
        // block.
        int[] paramData = new int[]{};
        int result = CardsJni.instance.RFCmdIoctl(CMD_GET_CARD_VERSION, paramData, inData, 0, outData, outLen);
        Logger.debug("getCardVersion RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("version data:{}", HexUtil.bytesToHex(data));
            return data;
        }
        return null;
    }

    @Override
    public int authority(byte[] key) {
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int[] paramData = new int[]{};
        // The key bytes are the input data and their full length is passed as its length, so a
        // null key throws NullPointerException before the native call.
        int result = CardsJni.instance.RFCmdIoctl(CMD_AUTHORITY, paramData, key, key.length, outData, outLen);
        Logger.debug("authority RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("authority data:{}", HexUtil.bytesToHex(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] read(byte blockNo) {
        Logger.debug("read address:{}", blockNo);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        byte[] inData = {};
        int[] paramData = new int[]{blockNo};
        int result = CardsJni.instance.RFCmdIoctl(CMD_READ, paramData, inData, 0, outData, outLen);
        Logger.debug("read RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("read data:{}", HexUtil.bytesToHex(data));
            return data;
        }
        return null;
    }

    @Override
    public int write(byte blockNo, byte[] writeData, boolean isCompatibility) {
        Logger.debug("write address:{} writeData:{} isCompatibility:{}", blockNo, HexUtil.bytesToHex(writeData), isCompatibility);
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int[] paramData = new int[]{blockNo};
        int result;
        // The flag picks between two command codes, CMD_WRITE_COMPAT and CMD_WRITE, with otherwise
        // identical arguments.
        if (isCompatibility) {
            result = CardsJni.instance.RFCmdIoctl(CMD_WRITE_COMPAT, paramData, writeData, writeData.length, outData, outLen);
        } else {
            result = CardsJni.instance.RFCmdIoctl(CMD_WRITE, paramData, writeData, writeData.length, outData, outLen);
        }
        Logger.debug("write RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("write data:{}", HexUtil.bytesToHex(data));
            return 0;
        }
        return -1;
    }

    @Override
    public int increaseCNT(byte blockNo, byte[] writeData) {
        Logger.debug("increaseCNT address:{} data:{}", blockNo, HexUtil.bytesToHex(writeData));
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int[] paramData = new int[]{blockNo};
        int result = CardsJni.instance.RFCmdIoctl(CMD_INCREASE_CNT, paramData, writeData, writeData.length, outData, outLen);
        Logger.debug("increaseCNT RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("increaseCNT data:{}", HexUtil.bytesToHex(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] readSIG() {
        Logger.debug("readSIG");
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        byte[] inData = {};
        // Unlike the other parameterless calls, this sends a one-element array holding 0.
        int[] paramData = new int[1];
        int result = CardsJni.instance.RFCmdIoctl(CMD_READ_SIG, paramData, inData, 0, outData, outLen);
        Logger.debug("readSIG RFCmdIoctl ret:{} outLen:{}", result, outLen[0]);
        if (result == 1) {
            byte[] data = new byte[outLen[0]];
            System.arraycopy(outData, 0, data, 0, data.length);
            Logger.debug("readSIG:{}", HexUtil.bytesToHex(data));
            return data;
        }
        return null;
    }

    @Override
    public byte[] exchangeCmd(byte[] data) {
        Logger.debug("exchangeCmd send:{}", HexUtil.bytesToHex(data));
        byte[] outData = new byte[256];
        // The first argument 1 and the 256-byte limit go to the pass-through call, whose return
        // value is the response length.
        int result = CardsJni.instance.sdkRFCmdPassThrought(1, data, data.length, outData, 256);
        Logger.debug("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}", result);
        // A positive result is the response length; for example, 18 copies the first 18 bytes of
        // outData, and zero or a negative value gives null.
        if (result > 0) {
            byte[] rspReal = new byte[result];
            System.arraycopy(outData, 0, rspReal, 0, result);
            Logger.debug("exchangeCmd receive:{}", HexUtil.bytesToHex(rspReal));
            return rspReal;
        }
        return null;
    }

}
