/*
 * Implements UlcDevice over the native Ddi ioctl, with one command code per operation. Each call
 * builds a scratch parameter buffer, a response length array and a 1024-byte response buffer.
 * exchangeCmd and readBlock return the first rLen[0] response bytes, or null when the native
 * result is nonzero. authKey and writeBlock map the native result to their own codes. Runtime
 * exceptions and native linkage errors are caught, so a missing library gives null or -1 instead
 * of a crash.
 */
package app.rfcard2;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import app.util.HexUtil;
import util3.Logger;

public class UlcDeviceImpl implements UlcDevice {

    // 命令 索引函数
    public static final int CMD_READ_BLOCK = 0x3C;
    public static final int CMD_WRITE_BLOCK = 0x3D;
    public static final int CMD_AUTH_KEY = 0x3E;
    public static final int CMD_EXCHANGE = 0x3F;

    public Context context;

    public UlcDeviceImpl(Context context) {
        this.context = context;
    }


    @Override
    public byte[] exchangeCmd(byte[] data) {
        try {
            // The parameter buffer holds 100 bytes, so a command longer than 96 bytes overflows
            // the copy below; the exception is caught and null is returned.
            byte[] lParam = new byte[100];
            int[] rLen = new int[10];
            byte[] rspData = new byte[1024];
            int dataLen = data.length;
            // 4-byte length prefix followed by the command data
            System.arraycopy(HexUtil.intToBytes(dataLen), 0, lParam, 0, 4);
            System.arraycopy(data, 0, lParam, 4, dataLen);
            Logger.debug("lParam:{}", HexUtil.bytesToHex(lParam));
            // The length passed is the command plus its prefix; for example, a 10-byte command
            // sends 14 bytes.
            int result = Ddi.ddi_rf_ioctl_for_java(CMD_EXCHANGE, dataLen + 4, lParam, rLen, rspData);
            if(result != 0) {
                Logger.error("ulc_exchange_cmd error,ret = " + result);
                return null;
            }
            Logger.debug("exchange cmd len:{}", rLen[0]);
            byte[] rspReal = new byte[rLen[0]];
            System.arraycopy(rspData, 0, rspReal, 0, rLen[0]);
            return rspReal;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int authKey(byte[] data) {
        int result = -1;
        try {
            byte[] lParam = new byte[100];
            int[] rLen = new int[10];
            byte[] rspData = new byte[1024];
            // Keys shorter than 16 bytes give -2 without a native call; only the first 16 bytes of
            // a longer key are sent.
            if(data.length < 16) {
                Logger.error("write_data length error");
                return -2;
            }
            System.arraycopy(data, 0, lParam, 0, 16);
            result = Ddi.ddi_rf_ioctl_for_java(CMD_AUTH_KEY, 16, lParam, rLen, rspData);
            if(result != 0) {
                Logger.error("ulc_auth_key error,ret = " + result);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }

        // Native codes are mapped as follows: 0 gives 0, -7 gives -4, -6 gives -2, and any other
        // value, such as -3, gives -1.
        if(result == 0) {
            return 0;
        } else if(result == -7) {
            return -4;
        } else if(result == -6) {
            return -2;
        }
        return -1;
    }

    @Override
    public byte[] readBlock(byte blockNo) {
        try {
            byte[] lParam = new byte[100];
            int[] rLen = new int[10];
            byte[] rspData = new byte[1024];
            // The block number is the single byte of the parameter buffer, hence the length of 1.
            lParam[0] = blockNo;
            int result = Ddi.ddi_rf_ioctl_for_java(CMD_READ_BLOCK, 1, lParam, rLen, rspData);
            if(result != 0) {
                Logger.error("ulc_read_block error,ret = " + result);
                return null;
            }
            Logger.debug("read data len:{}", rLen[0]);
            byte[] rspReal = new byte[rLen[0]];
            System.arraycopy(rspData, 0, rspReal, 0, rLen[0]);
            return rspReal;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int writeBlock(byte blockNo, byte[] data) {
        int result = -1;
        try {
            byte[] lParam = new byte[100];
            int[] rLen = new int[10];
            byte[] rspData = new byte[1024];
            lParam[0] = blockNo;
            // Data shorter than 4 bytes gives -2; only the first 4 bytes of longer data are
            // written.
            if(data.length < 4) {
                Logger.error("write_data length error");
                return -2;
            }
            // The four data bytes travel in the response buffer, with their count set in rLen[0],
            // while lParam carries only the block number.
            rLen[0] = 4;
            System.arraycopy(data, 0, rspData, 0, 4);
            result = Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_BLOCK, 1, lParam, rLen, rspData);
            if(result != 0) {
                Logger.error("ulc_write_block error,ret = " + result);
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Uses the same result mapping as authKey; a caught exception has already returned -1.
        if(result == 0) {
            return 0;
        } else if(result == -7) {
            return -4;
        } else if(result == -6) {
            return -2;
        }
        return -1;
    }
}
