/*
 * Implements the contactless reader by calling native Ddi functions. open powers the RF field and
 * close shuts it down. In between, each card operation fills a small parameter array, a length
 * cell and a 1024-byte data buffer, and sends them with a command code to ddi_rf_ioctl_for_java.
 * Status results pass through mapErrorCode, readMultiBlock and getSecInfo copy out as many bytes
 * as the call reports, and getCardInfo parses the buffer into a CardInfo2. Each ioctl method
 * catches native exceptions and link errors and turns them into -1 or null.
 */
package contactless;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import util3.Logger;

public class DdiContactlessReader implements ContactlessReader {
    public Context context;

    public DdiContactlessReader(Context context) {
        this.context=context;
    }

    public static final int BUFFER_LIMIT_32 =32;
    public static final int ZERO_VALUE = 0;
    public static final int MAX_BYTE_VALUE = 255;
    /**
     * Command codes, one per operation, passed as the first argument to ddi_rf_ioctl_for_java;
     * writeAfi passes the literal 50, which is the same as CMD_WRITE_AFI.
     */
    public static final int CMD_GET_CARD_INFO = 40;
    public static final int CMD_GET_SEC_INFO = 41;
    public static final int CMD_WRITE_SINGLE_BLOCK = 42;
    public static final int CMD_WRITE_MULTI_BLOCK = 43;
    public static final int CMD_READ_SINGLE_BLOCK = 44;
    public static final int CMD_READ_MULTI_BLOCK = 45;
    public static final int CMD_SELECT_TAG = 46;
    public static final int CMD_KEEP_CALM = 47;
    public static final int CMD_RESET_READY = 48;
    public static final int CMD_LOCK_BLOCK = 49;
    public static final int CMD_WRITE_AFI = 50;
    public static final int CMD_LOCK_AFI = 51;
    public static final int CMD_WRITE_DSFID = 52;
    public static final int CMD_LOCK_DSFID = 53;
    public static final int MODE_DEFAULT = 1;
    public static final int FLAG_NONE = 0;
    public static final int MODE_ISO15693 = 1;
    /**
     * Counts of parameter bytes: each ioctl call passes the number of idataExchange slots it
     * filled, so readMultiBlock fills three and passes PARAM_THREE.
     */
    public static final int PARAM_TWO = 2;
    public static final int PARAM_THREE = 3;

    public static final int RF_PARAM_15 = 15;

    public static final int RF_PARAM_16 = 16;

    public static final int RF_PARAM_17 = 17;

    public static final int RF_PARAM_18 = 18;

    public static final int RF_PARAM_19 = 19;

    public static final int RF_PARAM_20 = 20;

    public static final int RF_PARAM_21 = 21;

    @Override
    public int writeAfi( byte afi) {
        try {
            // idataExchange carries the command parameters, wLen[0] holds the data length going in
            // and coming out, and wpData is the data buffer. All three are created fresh for each
            // call, so no state is kept between calls.
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            idataExchange[0] = afi;

            // The second argument, 1, is the number of parameter bytes set in idataExchange, which
            // here is only the AFI.
            int ret=Ddi.ddi_rf_ioctl_for_java(50,1,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("write_afi error,ret = "+ret);
            }

            // Non-zero codes are logged before they are mapped, so the raw native value appears
            // only in the log.
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] getSecInfo(byte blockLen,byte firstBlockIndex) {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            idataExchange[0] = blockLen;
            idataExchange[1] = firstBlockIndex;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_GET_SEC_INFO,PARAM_TWO,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("nfc_15693_get_card_SecInfo error ret = "+ret);
                return null;
            }
            Logger.info("return data len:{}",wLen[0]);

            // If the reported length is negative or greater than 1024, the allocation or the copy
            // throws and the catch below returns null.
            byte[] data =new byte[wLen[0]];
            System.arraycopy(wpData,0,data,0,wLen[0]);
            return data;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public int writeDsfid( byte dsfid) {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            idataExchange[0] = dsfid;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_DSFID,1,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("write_dsfid error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] readMultiBlock( byte startBlockIndex, byte blockLen,byte flag) {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            // The parameters go in this order: start index, block count, then flag. The reply
            // length in wLen[0] decides how many bytes come back.
            idataExchange[0] = startBlockIndex;
            idataExchange[1] = blockLen;
            idataExchange[2] = flag;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_READ_MULTI_BLOCK,PARAM_THREE,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("read_multi_block error,ret = "+ret);
                return null;
            }
            Logger.info("read data len: {}",wLen[0]);

            byte[] data =new byte[wLen[0]];
            System.arraycopy(wpData,0,data,0,wLen[0]);
            return data;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isRfActive(){
        int ret= Ddi.ddi_rf_get_status();
        Logger.info("ddi_rf_get_status {}",ret);
        // Statuses 0 and 1 count as inactive, and only values above 1 mean active. Unlike the
        // ioctl methods, this call has no try block, so a missing native library throws to the
        // caller.
        return ret>1;
    }

    @Override
    public int writeSingleBlock( byte blockIndex, byte flag, byte[] data) {

        try {
            // Validation happens before any native call; null or fewer than 4 bytes returns -2,
            // which is the same code mapErrorCode gives for native -6.
            if (data==null || data.length<4){
                Logger.error("write_data length error");
                return -2;
            }

            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];
            idataExchange[0] = blockIndex;
            idataExchange[1] = flag;
            // Exactly 4 bytes are sent, so for a 6-byte array only bytes 0 to 3 are written and
            // the rest are ignored.
            wLen[0]=4;
            System.arraycopy(data,0,wpData,0,4);

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_SINGLE_BLOCK,PARAM_TWO,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("write_single_block error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public int lockDsfid() {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];
            wLen[0]=0;

            // Lock commands take no parameters, so the count is 0 and idataExchange stays empty.
            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_DSFID,0,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("lock_dsfid error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public void close(){
        Logger.info("close contactless slot");
        // Teardown runs in the opposite order of open: remove first, then power off, then close.
        // The return values are not checked.
        Ddi.ddi_rf_remove();
        Ddi.ddi_rf_poweroff();
        Ddi.ddi_rf_close();
    }


    @Override
    public byte[] readSingleBlock( byte blockIndex, byte flag) {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];
            // The result is always a 4-byte array copied from the start of wpData, whatever length
            // the native call reports in wLen[0].
            byte[] odataExchange = new byte[4];

            idataExchange[0] = blockIndex;
            idataExchange[1] = flag;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_READ_SINGLE_BLOCK,PARAM_TWO,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("read_single_block error,ret = "+ret);
                return null;
            }
            Logger.info("wpLen:{}",wLen[0]);

            System.arraycopy(wpData,0,odataExchange,0,4);
            return odataExchange;
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return null;
        }
    }
   /**
    * Maps the native status to the reader's codes: 0 stays 0, -6 becomes -2, -7 becomes -4, and
    * anything else, such as -3 or 5, becomes -1.
    */
   public final int mapErrorCode(int ret){
        return ret==0? 0:ret==-6?-2:ret==-7?-4:-1;
   }

    @Override
    public int selectTag() {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;
            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_SELECT_TAG,0,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("slect_tag error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public int keepCalm() {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_KEEP_CALM,0,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("keep_calm error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean open(){
        Logger.info("open contactless slot");
        // The result of ddi_rf_open is not checked; success depends only on ddi_rf_poweron
        // returning 0.
        Ddi.ddi_rf_open();

        int ret= Ddi.ddi_rf_poweron(RF_PARAM_15);
        Logger.info("ddi_rf_poweron ret:{}",ret);
        return ret==0;
    }

    @Override
    public int resetReady() {

        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_RESET_READY,0,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("reset_ready error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public int writeMultiBlock(byte blockIndex, byte blockLen, byte flag,
                                           byte[] data) {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            idataExchange[0] = blockIndex;
            idataExchange[1] = blockLen;
            idataExchange[2] = flag;
            // The length sent is the whole array. A null array, or one longer than 1024 bytes,
            // throws inside the try and yields -1.
            wLen[0]=data.length;

            System.arraycopy(data,0,wpData,0,data.length);
            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_WRITE_MULTI_BLOCK,PARAM_THREE,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("write_multi_block error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public int lockBlock(byte blockIndex) {

        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;

            idataExchange[0] = blockIndex;

            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_BLOCK,1,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("lock_block error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public CardInfo2 getCardInfo() {
    try {
        // This constructor ignores its int argument.
        CardInfo2 info=new CardInfo2(0);
        byte[] idataExchange = new byte[100];
        int[] wLen=new int[10];
        byte[] wpData=new byte[1024];
        wLen[0]=0;

        int ret=Ddi.ddi_rf_ioctl_for_java(CMD_GET_CARD_INFO,0,idataExchange,wLen,wpData);
        if (ret!=0){
            Logger.error("getCardInfo error ret = "+ret);
            return null;
        }
        // Reply layout: byte 0 is the flag, bytes 1 to 8 the UID, 9 the DSFID, 10 the AFI, 11 and
        // 12 the block count, 13 and 14 the block size, and 15 the IC reference.
        info.setInfoFlag(wpData[0]);
        byte[] uid=new byte[8];
        System.arraycopy(wpData,1,uid,0,8);
        info.setCardUid(uid);
        info.setDsfid(wpData[9]);
        info.setAfi(wpData[10]);
        // A big-endian 16-bit value. The 0xff00 mask drops the sign extension, so bytes 0x80 0x1C
        // give 0x8000 + 0x1C = 32796 rather than a negative number.
        int totalBlockNum=((wpData[11]<<8)&0xff00)+(wpData[12]&0xff);
        info.setTotalBlockNum(totalBlockNum);
        // Decoded the same way, so bytes 0x00 0x04 give a block size of 4.
        int singleBlockSize=((wpData[13]<<8)&0xff00)+(wpData[14]&0xff);
        info.setSingleBlockSize(singleBlockSize);

        info.setIcReference(wpData[15]);
        return info;
    }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
        ex.printStackTrace();
        return null;
    }
    }

    @Override
    public int lockAfi() {
        try {
            byte[] idataExchange = new byte[100];
            int[] wLen=new int[10];
            byte[] wpData=new byte[1024];

            wLen[0]=0;


            int ret=Ddi.ddi_rf_ioctl_for_java(CMD_LOCK_AFI,0,idataExchange,wLen,wpData);
            if (ret!=0){
                Logger.error("lock_afi error,ret = "+ret);
            }
            return mapErrorCode(ret);
        }catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex){
            ex.printStackTrace();
            return -1;
        }
    }



}
