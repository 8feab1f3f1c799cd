/*
 * Drives an MDB port through Ddi.ddi_general_interface. open picks a slot from the mode and stores
 * it in the static mMdbSlot, and every later read, write and close goes to that slot. Each call
 * packs its arguments as 4-byte big-endian integers (slot, then length, then data) and passes a
 * command constant. A nonzero return becomes a negative code: -4001 for open, -4002 for read and
 * write, -4005 for close. A null mode or a null or empty buffer gives -2, and writeMerged adds a
 * flag byte before each data byte.
 */
package mdb;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import app.util.HexUtil;
import util3.Logger;

public class MdbDevice implements MdbDriver {
    public static final int ALT_CMD_F = 27764;
    public static final int ALT_CMD_G = 27765;
    public static final int BUFFER_SIZE = 128;
    public static final int CLOSE_CMD = 27761;
    public static final int MASTER_SLOT = 0;
    public static final int OPEN_CMD = 27760;
    public static final int READ_CMD = 27763;
    public static final int SLAVE_SLOT = 2;
    public static final int WRITE_CMD = 27762;
    /**
     * Static, so all instances share it. It holds the slave slot until open runs, and close uses
     * whichever slot the last open chose.
     */
    public static int mMdbSlot = 2;

    public MdbDevice(Context context) {
    }

    /**
     * Any mode other than master selects SLAVE_SLOT; a null mode returns -2 and leaves the slot
     * unchanged.
     */
    @Override // mdb.MdbDriver
    public int open(MdbMode mdbMode) {
        if (mdbMode == null) {
            return -2;
        }
        if (mdbMode == MdbMode.MDB_MODE_MASTER) {
            mMdbSlot = 0;
        } else {
            mMdbSlot = 2;
        }
        Logger.log("mdbOpen, mdbMode:" + mdbMode);
        Logger.log("mdbOpen, mMdbSlot:" + mMdbSlot);
        return openSlot(mMdbSlot);
    }

    @Override // mdb.MdbDriver
    public int close() {
        Logger.log("mdbClose");
        return closeSlot(mMdbSlot);
    }

    /**
     * The frame is twice the input length: for {0x10, 0x20} it is {0, 0x10, 1, 0x20}.
     */
    @Override // mdb.MdbDriver
    public int writeMerged(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        }
        int size = buf.length;
        byte[] writeBuf = new byte[size * 2];
        int j = 0;
        Logger.log("mdbMergerWrite:".concat(HexUtil.toHex(buf)));
        // Each data byte is preceded by a flag byte: 1 for the last byte, 0 otherwise.
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                int next = j + 1;
                writeBuf[j] = 1;
                j = next;
            } else {
                int next = j + 1;
                writeBuf[j] = 0;
                j = next;
            }
            writeBuf[j] = buf[i];
            j++;
        }
        return writeFrame(mMdbSlot, writeBuf);
    }

    /**
     * Sends buf as it is, without flag bytes.
     */
    @Override // mdb.MdbDriver
    public int write(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        }
        Logger.log("mdbWrite buf:{} ", HexUtil.toHex(buf));
        return writeFrame(mMdbSlot, buf);
    }

    /**
     * Returns the byte count the device reports, or a negative code; buf's length is sent as the
     * largest amount to read.
     */
    @Override // mdb.MdbDriver
    public int read(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return -2;
        }
        Logger.log("mdbRead ");
        return readFrame(mMdbSlot, buf);
    }

    /**
     * Big-endian, most significant byte first: 258 gives {0, 0, 1, 2}.
     */
    public final byte[] intToBytes(int value) {
        return new byte[]{(byte) ((value >> 24) & 255), (byte) ((value >> 16) & 255), (byte) ((value >> 8) & 255), (byte) (value & 255)};
    }

    /**
     * Joins the arrays in argument order into one new array; a null array throws
     * NullPointerException.
     */
    public final byte[] concatBytes(byte[]... arrays) {
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * The request is 8 bytes, the slot and then the capacity of buf. Received data lands directly
     * in buf and its length in recvLen[0].
     */
    public final int readFrame(int slot, byte[] buf) {
        byte[] slotBytes = intToBytes(slot);
        byte[] data = concatBytes(slotBytes, intToBytes(buf.length));
        int[] recvLen = new int[1];
        int[] checkSum = new int[1];
        int ret = Ddi.ddi_general_interface(READ_CMD, data.length, data, recvLen, buf, checkSum);
        if (ret != 0) {
            Logger.log("spi_ddi_mgr_mdb_read, ret:" + ret);
            return -4002;
        }
        return recvLen[0];
    }

    /**
     * The frame is the slot, the data length and then the data, 8 + n bytes in all. Only the
     * call's return code decides the result, and 0 means success.
     */
    public final int writeFrame(int slot, byte[] data) {
        if (data == null || data.length == 0) {
            return -2;
        }
        byte[] slotBytes = intToBytes(slot);
        byte[] txData = concatBytes(slotBytes, intToBytes(data.length), data);
        int[] sendLen = new int[1];
        byte[] recvBuf = new byte[BUFFER_SIZE];
        int[] recvLen = new int[1];
        int ret = Ddi.ddi_general_interface(WRITE_CMD, txData.length, txData, sendLen, recvBuf, recvLen);
        if (ret != 0) {
            Logger.log("spi_ddi_mgr_mdb_write, ret:" + ret);
            return -4002;
        }
        return 0;
    }

    /**
     * Sends only the 4-byte slot number; a nonzero reply maps to -4005.
     */
    public final int closeSlot(int slot) {
        byte[] data = intToBytes(slot);
        int[] dummy = new int[1];
        byte[] recvBuf = new byte[BUFFER_SIZE];
        int[] recvLen = new int[1];
        int ret = Ddi.ddi_general_interface(CLOSE_CMD, data.length, data, dummy, recvBuf, recvLen);
        if (ret != 0) {
            Logger.log("spi_ddi_mgr_mdb_close, ret:" + ret);
            return -4005;
        }
        return 0;
    }

    /**
     * Sends only the 4-byte slot number; a nonzero reply maps to -4001.
     */
    public final int openSlot(int slot) {
        byte[] data = intToBytes(slot);
        int[] dataLen = new int[1];
        byte[] recvBuf = new byte[BUFFER_SIZE];
        int[] recvLen = new int[1];
        int ret = Ddi.ddi_general_interface(OPEN_CMD, data.length, data, dataLen, recvBuf, recvLen);
        if (ret != 0) {
            Logger.log("spi_ddi_mgr_mdb_open failed, ret:" + ret);
            return -4001;
        }
        return 0;
    }
}
