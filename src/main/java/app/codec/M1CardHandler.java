/*
 * Implements CardHandler for MIFARE Classic style block access through the native Ddi bindings.
 * Each block method first rejects a null argument, a block number above 255 or missing data with
 * -2, then casts the block number to a byte, calls Ddi, logs the result and maps it to this
 * class's codes. Values and raw data move through the BlockBuffer: writes take getValue() or
 * getBuffer(), and successful reads store their result back with setValue or setBuffer. Native and
 * linkage errors are caught and give -1, or -10301 for authenticate and null for readUid.
 */
package app.codec;

import android.content.Context;
import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;

import apdu.AidRecord;
import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;

public class M1CardHandler implements CardHandler {
    public final String serviceName = "M1CardHandlerService";
    public Context context;

    public M1CardHandler(Context context) {
        this.context = context;
    }

    @Override // app.codec.CardHandler
    public String readUid() {
        String uid = null;
        try {
            // '@' is char 64, so the buffer holds 64 bytes.
            byte[] buff = new byte['@'];
            int status = Ddi.r0(buff);
            // first byte holds the UID length
            if (status == 0) {
                // For example buff[0] = 4 copies bytes 1 to 4 as a 4-byte UID in hex; a negative
                // length byte makes copyOfRange throw, which the catch turns into a null result.
                uid = HexUtil.bytesToHex(Arrays.copyOfRange(buff, 1, buff[0] + 1));
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return uid;
    }

    @Override // app.codec.CardHandler
    public int operateValue(BlockBuffer blockBuffer) {
        if (blockBuffer == null) {
            return -2;
        }
        try {
            // blockNo is an int and the later (byte) cast keeps its low 8 bits, so block 200 is
            // sent as byte -56 (0xC8).
            int blockNo = blockBuffer.blockNo;
            int targetBlockNo = blockBuffer.targetBlockNo;
            ValueOperation mode = blockBuffer.operation;
            // Only an upper bound is checked, so a negative block number is cast as it is;
            // targetBlockNo is checked in every mode although only the BACKUP branch uses it.
            if (blockNo > 255 || targetBlockNo > 255 || mode == null) {
                return -2;
            }
            int ret;
            if (mode == ValueOperation.INCREMENT) {
                // The amount to add comes from getValue().
                ret = Ddi.U((byte) blockNo, blockBuffer.getValue());
                Logger.debug("ddi_rf_ioctl_incValue return:{}", Integer.valueOf(ret));
            } else if (mode == ValueOperation.DECREMENT) {
                ret = Ddi.d((byte) blockNo, blockBuffer.getValue());
                Logger.debug("ddi_rf_ioctl_decValue return:{}", Integer.valueOf(ret));
            } else {
                // Any mode other than INCREMENT or DECREMENT, which leaves BACKUP, passes both the
                // source and the target block to Ddi.T.
                ret = Ddi.T((byte) blockNo, (byte) targetBlockNo);
                Logger.debug("ddi_rf_ioctl_baclupValue return:{}", Integer.valueOf(ret));
            }
            // Result mapping shared by the block methods: 0 stays 0, -7 becomes -4, -6 becomes -2,
            // 8 is passed through unchanged and every other code becomes -1.
            if (ret == 0) {
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            if (ret == 8) {
                return ret;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // app.codec.CardHandler
    public int writeValue(BlockBuffer blockBuffer) {
        if (blockBuffer == null) {
            return -2;
        }
        try {
            int blockNo = blockBuffer.blockNo;
            // Same upper-bound-only check as operateValue.
            if (blockNo > 255) {
                return -2;
            }
            // The value written comes from getValue(), the same field readValue fills.
            int ret = Ddi.g0((byte) blockNo, blockBuffer.getValue());
            Logger.debug("ddi_rf_ioctl_writeValue return:{}", Integer.valueOf(ret));
            if (ret == 0) {
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            if (ret == 8) {
                return ret;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // app.codec.CardHandler
    public int writeRaw(BlockBuffer blockBuffer) {
        if (blockBuffer == null) {
            return -2;
        }
        try {
            int blockNo = blockBuffer.blockNo;
            byte[] buff = blockBuffer.getBuffer();
            // Null or empty data returns -2; any non-empty length is passed to Ddi.V unchanged.
            if (blockNo > 255 || buff == null || buff.length <= 0) {
                return -2;
            }
            int ret = Ddi.V((byte) blockNo, buff);
            Logger.debug("ddi_rf_ioctl_writeRaw return:{}", Integer.valueOf(ret));
            if (ret == 0) {
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            if (ret == 8) {
                return ret;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // app.codec.CardHandler
    public int readValue(BlockBuffer blockBuffer) {
        if (blockBuffer == null) {
            return -2;
        }
        try {
            int blockNo = blockBuffer.blockNo;
            if (blockNo > 255) {
                return -2;
            }
            // One-element array whose first entry is read back as the block value on success.
            int[] reValue = new int[1];
            int ret = Ddi.f((byte) blockNo, reValue);
            Logger.debug("ddi_rf_ioctl_readValue return:{}", Integer.valueOf(ret));
            if (ret == 0) {
                Logger.debug("blkValue:{}", Integer.valueOf(reValue[0]));
                // The value read goes back through setValue, so a following writeValue or
                // operateValue would reuse it unless replaced.
                blockBuffer.setValue(reValue[0]);
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            if (ret == 8) {
                return ret;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // app.codec.CardHandler
    public int readRaw(BlockBuffer blockBuffer) {
        if (blockBuffer == null) {
            return -2;
        }
        try {
            int blockNo = blockBuffer.blockNo;
            // Fixed 16-byte buffer; on success it replaces the BlockBuffer's buffer, and on
            // failure that buffer is left as it was.
            byte[] revData = new byte[16];
            if (blockNo > 255) {
                return -2;
            }
            int ret = Ddi.e((byte) blockNo, revData);
            Logger.debug("ddi_rf_ioctl_readRaw return:{}", Integer.valueOf(ret));
            if (ret == 0) {
                Logger.debug("blkValue:{}", HexUtil.toHexString(revData));
                blockBuffer.setBuffer(revData);
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            if (ret == 8) {
                return ret;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // app.codec.CardHandler
    public int authenticate(RecordMeta auth) {
        if (auth == null) {
            return -2;
        }
        try {
            KeyType2 keyType = auth.keyType;
            String serNr = auth.serialNo;
            int blkNr = auth.blockNo;
            byte[] pwd = auth.key;
            // blkNr has only an upper bound; serialNo must be non-empty text and is later parsed
            // as hex.
            if (blkNr > 255 || keyType == null || TextUtils.isEmpty(serNr) || pwd == null) {
                return -2;
            }
            Logger.debug("keyType:" + keyType + "\nserialNo:" + serNr + "\nblkNo:" + blkNr);
            // AidRecord carries the request to Ddi.D: priority holds the auth command, status the
            // block number, aid the key bytes and appLabel the serial number bytes.
            AidRecord aidParamTable = new AidRecord();
            // MIFARE Classic auth command: 0x60 for key A, 0x61 for key B
            if (keyType == KeyType2.KEYTYPE_A) {
                aidParamTable.priority = 96;
            } else {
                aidParamTable.priority = 97;
            }
            aidParamTable.status = (byte) blkNr;
            aidParamTable.setAid(pwd);
            aidParamTable.setAppLabel(HexUtil.hexToBytes(serNr));
            int ret = Ddi.D(aidParamTable);
            Logger.debug("ddi_rf_ioctl_Mf_Auth return:{}", Integer.valueOf(ret));
            if (ret == 0) {
                return 0;
            }
            if (ret == -7) {
                return -4;
            }
            if (ret == -6) {
                return -2;
            }
            // Unlike the block methods, any other result, including 8, maps to -10301 rather than
            // -1.
            return -10301;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -10301;
        }
    }
}
