/*
 * Wraps one shared contactless reader (PiccManager) behind a single instance and offers
 * activation, APDU exchange and block and value operations. Each of these checks its arguments,
 * calls the reader, logs, and returns the reader's result, or -1, null or an empty array. Card
 * search runs in the background: searchCard opens the reader, creates a HandlerThread with a
 * WorkHandler once, and posts a read message. The handler then starts a polling thread that loops
 * on request and antisel until a card answers, stores a CardInfo in the outer field, and posts it
 * back so the handler can classify it and call the listener. stopSearch clears the listener, stops
 * the work thread and closes the reader, and authBlock needs the CardInfo left by an earlier
 * successful search.
 */
package com.selderix.sdk.rfcard;

import android.device.PiccManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dallafen.client.IntLogHelper;
import com.selderix.file.LogPrinter;
import com.selderix.file.logfile;
import com.selderix.sdk.insertcard.ConcatLogger;
import com.selderix.sdk.insertcard.HexBuilderLogger;
import com.selderix.sdk.insertcard.StringBuilderLogger;
import com.selderix.sdk.rfcard.listener.RFSearchListener;
import com.selderix.sdk.rfcard.utils.CardInfo;
import com.selderix.sdk.rfcard.utils.RFCardType;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.i9000s.api.emv.Funs;

import java.util.Arrays;

import format.LogFormatter;
import app.logging.LogHelper;

/**
 * Operations return the reader's own code on success paths and -1 for rejected arguments or a
 * missing reader, so callers cannot tell a validation failure from a reader result of -1.
 */
public class RFCardHandlerImpl {
    private final static String TAG = "SELDERIX_printLog===>RFCardHandlerImpl";
    /**
     * Static, so every instance shares one reader; getInstance and enableCardReader create it
     * lazily, and every operation except idcard_init checks it for null first.
     */
    private static PiccManager RFReader;
    private RFSearchListener mOnPassListener;
    private WorkHandlerThread mWorkHandlerThread;
    private WorkHandler mWorkHandler;
    /**
     * Written by CardNotifyThread on the polling thread each time a card is detected and read by
     * authBlock on the caller's thread; it stays null until the first detection.
     */
    private CardInfo cardInfo;
    public static RFCardHandlerImpl reRfCardHandler;


    /**
     * searchCard calls this with true and stopSearch with false; the reader object is kept between
     * calls and only opened or closed.
     */
    private void enableCardReader(boolean enable) {
        if (RFReader == null) {
            RFReader = new PiccManager();
        }
        if (enable) {
            RFReader.open();
        } else {
            RFReader.close();
        }
    }

    /**
     * Creates the instance on first use and also makes sure the reader object exists, without
     * opening it; opening happens only through searchCard.
     */
    public static com.selderix.sdk.rfcard.RFCardHandlerImpl getInstance() {
        if (null == reRfCardHandler) {
            reRfCardHandler = new com.selderix.sdk.rfcard.RFCardHandlerImpl();
        }
        if (null == RFReader) {
            RFReader = new PiccManager();
        }
        return reRfCardHandler;
    }

    /**
     * The driver string is used only for this check and is not passed to the reader; the response
     * is written into the caller's array.
     */
    public int activate(String driver, byte[] responseData) throws RemoteException {
        int ret;
        logfile.printLog(TAG + "===activate: driver=" + driver);
        // Since && binds tighter than ||, this rejects null or any value other than exactly "CPU",
        // "PRO", "S50" or "S70", case-sensitive.
        if (driver == null || !"CPU".equals(driver) && !"PRO".equals(driver)
            && !"S50".equals(driver) && !"S70".equals(driver)) {
            logfile.printLog(TAG + "===activate error driver: " + driver);
            return -1;
        }
        if (responseData == null) {
            LogPrinter.writeLog(TAG, "===activate error responseData ");
            return -1;
        }


            if (RFReader != null) {
                // The reader writes into a 128-byte scratch buffer; a positive return is taken as
                // the byte count, and System.arraycopy throws if responseData is shorter than that
                // count.
                byte[] data = new byte[128];
                ret = RFReader.activateEx(data);
                if (ret > 0) {
                    System.arraycopy(data, 0, responseData, 0, ret);
                }

                StringBuilder builder = new StringBuilder();
                LogFormatter.appendAll(builder, TAG, "===activate  ret = ", ret, ", ");
                // Logs all of responseData, including any bytes past ret that were already there.
                HexBuilderLogger.appendHexAndLog(responseData, builder);
                return ret;
            }

        return -1;
    }

    /**
     * Authenticates a block with the key against the UID from the last detected card, so
     * searchCard must have found a card first.
     */
    public int authBlock(int blockNo, int keyType, byte[] key) throws RemoteException {

        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===authBlock: blockNo=", blockNo, ", keyType=");
        logfile.printLog(builder.append(keyType).append("\uff0ckey=***").toString());

        if (blockNo < 0 || blockNo > 255) {
            ConcatLogger.logConcat(TAG,"===authBlock error blockNo: " ,blockNo);
            return -1;
        }

        // Only key types 0 and 1 are accepted.
        if (keyType != 0 && keyType != 1) {
            ConcatLogger.logConcat(TAG,"===authBlock error keyType: " ,keyType);
            return -1;
        }

        if (cardInfo == null) {
            LogPrinter.writeLog(TAG, "===authBlock no check card ");
            return -1;
        }



            if (RFReader != null) {
                // Lengths are passed separately; the key length is whatever array the caller
                // gives.
                int ret = RFReader.m1_keyAuth(keyType,blockNo, key.length, key, cardInfo.UID.length, cardInfo.UID);

                ConcatLogger.logConcat(TAG,"===authBlock ret: " , ret);
                return ret;
            }


        return -1;
    }

    /**
     * Performs the same activateEx call as activate but returns a fresh array. For example, retLen
     * 10 gives a 10-byte copy, and retLen -3 gives an empty array through Math.max.
     */
    public byte[] cardReset() throws RemoteException {
        byte[] ret = new byte[0];
        int retLen;



            if (RFReader != null) {
                byte[] data = new byte[128];
                retLen = RFReader.activateEx(data);
                ret = new byte[Math.max(retLen, 0)];
                System.arraycopy(data, 0, ret, 0, ret.length);


                StringBuilder builder = new StringBuilder();
                LogFormatter.appendAll(builder, TAG, "===cardReset  ret = ", retLen, " ");
                HexBuilderLogger.appendHexAndLog(ret, builder);
            }

        // An empty array also comes back when there is no reader, so an empty result means either
        // failure or a zero-length answer.
        return ret;
    }

    /**
     * Rejects negative amounts and block numbers outside 0..255 before asking the reader to
     * decrement.
     */
    public int decreaseValue(int blockNo, int value) throws RemoteException {
        int ret;
        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===decreaseValue: blockNo=", blockNo, ", value=");
        IntLogHelper.appendIntAndLog(builder, value);

        if (blockNo < 0 || blockNo > 255) {
            ConcatLogger.logConcat(TAG,"===authBlock error blockNo: " ,blockNo);
            return -1;
        }

        if (value < 0) {
            ConcatLogger.logConcat(TAG,"===authBlock error value: " ,value);
            return -1;
        }



            if (RFReader != null) {
                ret = RFReader.m1_decrement(blockNo, value);
                ConcatLogger.logConcat(TAG,"===decreaseValue, ret: " , ret);
                return ret;
            }

        return -1;
    }

    /**
     * Scratch buffers kept across calls. dataOut is shared by the single-argument exchangeApdu and
     * exchangeApdu_idcard, and sw by both exchangeApdu overloads, so these assume one exchange at
     * a time.
     */
    byte[] dataOut = new byte[2048];
    byte[] sw = new byte[2];

    /**
     * Returns the response data followed by the two status bytes. For example, res 3 gives five
     * bytes: d0 d1 d2 sw1 sw2. A negative res, a missing reader, or a null or empty apdu gives
     * null.
     */
    public byte[] exchangeApdu(byte[] apdu) throws RemoteException {
        byte[] ret = null;
        if (apdu == null || apdu.length == 0) {
            LogHelper.appendAndLog(new StringBuilder(),TAG ,"===exchangeApdu error apdu ");
            return null;
        }
        logfile.printLog(TAG + "===exchangeApdu, apdu=" + Funs.bytesToHexString(apdu));

        int res;


            if (RFReader != null) {
                res = RFReader.apduTransmit(apdu, apdu.length, dataOut, sw);
                ConcatLogger.logConcat(TAG,"===exchangeApdu ret: " ,res);
                if (res >= 0) {
                    logfile.printLog(new StringBuilder(TAG).append("===exchangeApdu sw: ").append(Funs.bytesToHexString(sw)).toString());
                    ret = new byte[res + 2];
                    System.arraycopy(dataOut, 0, ret, 0, res);
                    System.arraycopy(sw, 0, ret, res, 2);
                    logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(ret));
                    // The shared buffers are zeroed only on the success path, after the response
                    // has been copied out.
                    Arrays.fill(dataOut, (byte) 0);
                    Arrays.fill(sw, (byte) 0);
                }
            }


        return ret;
    }

    /**
     * Unlike exchangeApdu, no status word is appended: exactly res bytes come back, so res 0 gives
     * an empty array and not null.
     */
    public byte[] exchangeApdu_idcard(byte[] apdu) throws RemoteException {
        byte[] ret = null;
        if (apdu == null || apdu.length == 0) {
            LogHelper.appendAndLog(new StringBuilder(),TAG ,"===exchangeApdu_idcard error apdu ");
            return null;
        }
        logfile.printLog(TAG + "===exchangeApdu_idcard, apdu=" + Funs.bytesToHexString(apdu));

        int res;


            if (RFReader != null) {
                res = RFReader.idcard_apduTransmit(apdu, apdu.length, dataOut);
                ConcatLogger.logConcat(TAG,"===exchangeApdu_idcard ret: " ,res);
                if (res >= 0) {
                    ret = new byte[res];
                    System.arraycopy(dataOut, 0, ret, 0, res);
                    logfile.printLog(TAG + "===exchangeApdu_idcard response: " + Funs.bytesToHexString(ret));
                }
            }


        return ret;
    }

    /**
     * Same result layout as the single-argument version, but the output buffer is sized from
     * expectRspLen. For example, 4096 gives a 4096-byte buffer and 100 stays at 2048.
     */
    public byte[] exchangeApdu(byte[] apdu, int expectRspLen) throws RemoteException {
        byte[] ret = null;
        if (apdu == null || apdu.length == 0) {
            LogHelper.appendAndLog(new StringBuilder(),TAG ,"===exchangeApdu error apdu ");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        IntLogHelper.appendIntAndLog(builder.append(TAG).append("===exchangeApdu, apdu=")
                .append(Funs.bytesToHexString(apdu)).append(", expectRspLen:"), expectRspLen);
        // This output buffer is allocated per call, at least as large as the shared 2048-byte
        // buffer, or expectRspLen when that is larger.
        byte[] dataOut = new byte[Math.max(expectRspLen, this.dataOut.length)];
        int res;


            if (RFReader != null) {
                // Only the data buffer is local; the status bytes still go through the shared sw
                // field.
                res = RFReader.apduTransmit(apdu, apdu.length, dataOut, sw);

                ConcatLogger.logConcat(TAG,"===exchangeApdu ret: " ,res);

                if (res >= 0) {
                    logfile.printLog(new StringBuilder(TAG).append("===exchangeApdu sw: ").append(Funs.bytesToHexString(sw)).toString());
                    ret = new byte[res + 2];
                    System.arraycopy(dataOut, 0, ret, 0, res);
                    System.arraycopy(sw, 0, ret, res, 2);
                    logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(ret));
                    // Clearing the local buffer has no effect after return; clearing the shared sw
                    // matters for later calls.
                    Arrays.fill(dataOut, (byte) 0);
                    Arrays.fill(sw, (byte) 0);
                }
            }

        return ret;
    }

    /**
     * Deactivates and then closes the reader, so a later search must reopen it, which searchCard
     * does through enableCardReader.
     */
    public void halt() throws RemoteException {



            if (RFReader != null) {
                RFReader.deactivate((byte) 1);
                RFReader.close();
            }

    }

    //身份证
    public int idcard_init() {
        LogHelper.appendAndLog(new StringBuilder(),TAG,"===idcard_init");

        // No null check here; this relies on getInstance or enableCardReader having created the
        // reader.
        int ret = RFReader.idcard_init();
        ConcatLogger.logConcat(TAG,"===idcard_init:",ret);
        return ret;
    }

    /**
     * Same checks as decreaseValue, then asks the reader to increment the block by value.
     */
    public int increaseValue(int blockNo, int value) throws RemoteException {

        int ret;
        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===increaseValue: blockNo=", blockNo, ", value=");
        IntLogHelper.appendIntAndLog(builder, value);

        if (blockNo < 0 || blockNo > 255) {
            ConcatLogger.logConcat(TAG,"===blockNo error blockNo: " ,blockNo);
            return -1;
        }

        if (value < 0) {
            ConcatLogger.logConcat(TAG,"===blockNo error value: " ,value);
            return -1;
        }



            if (RFReader != null) {
                ret = RFReader.m1_increment(blockNo, value);
                ConcatLogger.logConcat(TAG,"===m1_increment  ------------ret: " , ret);
                return ret;
            }

        return -1;
    }

    /**
     * A single request with no anticollision. It reports presence only when the result is positive
     * and does not update cardInfo.
     */
    public boolean isExist() throws RemoteException {

        LogHelper.appendAndLog(new StringBuilder(),TAG,": isExist");
        byte[] mode = new byte[32];
        byte[] atqa = new byte[32];


            if (null != RFReader) {
                int Qreturn = RFReader.request(mode, atqa);
                ConcatLogger.logConcat(TAG,"===request:",Qreturn);
                return (Qreturn > 0);
            }

        return false;
    }

    /**
     * Rejects negative values and block numbers outside 0..255, then initialises the block through
     * m1_init.
     */
    public int m1_amount_init(int blkNo, int value) throws RemoteException {

        int ret;
        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===m1_amount_init: blockNo=", blkNo, "\uff0cvalue=");
        IntLogHelper.appendIntAndLog(builder, value);
        if (blkNo < 0 || blkNo > 255) {
            ConcatLogger.logConcat(TAG,"===blockNo error blockNo: " ,blkNo);
            return -1;
        }

        if (value < 0) {
            ConcatLogger.logConcat(TAG,"===blockNo error value: " ,value);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_init(blkNo, value);
                ConcatLogger.logConcat(TAG,"===m1_init  ------------ret =>", ret);
                return ret;
            }

        return -1;
    }

    /**
     * Returns whatever m1_amount gives, so the amount and any error code share the int.
     */
    public int m1_amount_read(int blkNo) throws RemoteException {

        int ret;
        StringBuilderLogger.appendAndLog(new StringBuilder(),TAG,"===m1_amount_read: blockNo=",blkNo);

        if (blkNo < 0 || blkNo > 255) {
            ConcatLogger.logConcat(TAG,"===blockNo error blockNo: " , blkNo);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_amount(blkNo);
                ConcatLogger.logConcat(TAG,"===m1_amount  ------------ret: " ,ret);
                return ret;
            }

        return -1;
    }

    /**
     * Validates the block number only and passes the reader's m1_restore result back as is.
     */
    public int m1_amount_restore(int blkNo) throws RemoteException {
        int ret;
        StringBuilderLogger.appendAndLog(new StringBuilder(),TAG,"===m1_amount_restore: blockNo=" ,blkNo);

        if (blkNo < 0 || blkNo > 255) {
            ConcatLogger.logConcat(TAG,"===blockNo error blockNo: " , blkNo);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_restore(blkNo);
                ConcatLogger.logConcat(TAG,"===m1_restore  ------------ret: " , ret);
                return ret;
            }

        return -1;
    }

    /**
     * Validates the block number only and passes the reader's m1_transfer result back as is.
     */
    public int m1_amount_transfer(int blkNo) throws RemoteException {

        int ret;
        StringBuilderLogger.appendAndLog(new StringBuilder(),TAG,"===m1_amount_transfer: blockNo=" ,blkNo);

        if (blkNo < 0 || blkNo > 255) {
            ConcatLogger.logConcat(TAG,"===blockNo error blockNo: " , blkNo);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_transfer(blkNo);
                ConcatLogger.logConcat(TAG,"===m1_increment  ------------ret: " , ret);
                return ret;
            }

        return -1;
    }

    /**
     * The reader fills blkValue in place; the log before the call shows its contents from before
     * the read.
     */
    public int readBlock(int blkNo, byte[] blkValue) throws RemoteException {

        int ret;
        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===readBlock: blkNo=", blkNo, ", blkValue=");
        HexBuilderLogger.appendHexAndLog(blkValue, builder);
        if (blkNo < 0 || blkNo > 255) {

            ConcatLogger.logConcat(TAG,"===readBlock error blockNo: " , blkNo);
            return -1;
        }

        if (blkValue == null || blkValue.length == 0) {

            ConcatLogger.logConcat(TAG,"===readBlock error blkValue: " , blkNo);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_readBlock(blkNo, blkValue);
                ConcatLogger.logConcat(TAG,"===readBlock------------ret =>", ret);
                return ret;
            }

        return -1;
    }

    /**
     * Order matters. The listener is set first so a detection can reach it, the work thread and
     * handler are built once and then reused, the reader is opened, and the read request is
     * posted.
     */
    public void searchCard(RFSearchListener listener) throws RemoteException {

        LogHelper.appendAndLog(new StringBuilder(),TAG,"===searchCard");

        mOnPassListener = listener;

        if (mWorkHandlerThread == null) {
            logfile.printLog(TAG + ": searchCard mWorkHandlerThread");
            mWorkHandlerThread = new WorkHandlerThread("RFCARD");
            mWorkHandlerThread.startThread();
        }

        enableCardReader(true);
        // This works only because startThread has just set mWorkHandler, or an earlier search set
        // it.
        mWorkHandler.removeMessages(WorkHandler.MESSAGE_READ_TIMEOUT);
        Message localMessage = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_CARD_READ);
        mWorkHandler.sendMessage(localMessage);

    }

    /**
     * Clears the listener first, so a card found while shutting down is not delivered.
     */
    public void stopSearch() throws RemoteException {

        LogHelper.appendAndLog(new StringBuilder(),TAG,"===stopSearch");

        mOnPassListener = null;

        if (mWorkHandlerThread != null) {
            LogPrinter.writeLog(TAG, "===stopSearch release");
            if (mWorkHandler != null) {
                // STOP_WORK clears the polling flag and interrupts the polling thread on the
                // handler's own thread.
                Message localMessage = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_STOP_WORK);
                mWorkHandler.sendMessage(localMessage);
            }

            // quitSafely still runs messages already due, so the STOP_WORK posted just before is
            // handled before the looper ends.
            mWorkHandlerThread.getLooper().quitSafely();
            mWorkHandler = null;
            mWorkHandlerThread.interrupt();
            mWorkHandlerThread = null;
            LogPrinter.writeLog(TAG, "===stopSearch release end");
        }

        // The reader is closed even when no search was running.
        enableCardReader(false);


    }

    /**
     * Any non-negative reader result is turned into 0, while negative codes pass through
     * unchanged.
     */
    public int writeBlock(int blkNo, byte[] blkValue) throws RemoteException {

        int ret;
        StringBuilder builder = new StringBuilder();
        LogFormatter.appendAll(builder, TAG, "===writeBlock: blkNo=", blkNo, ", blkValue=");
        HexBuilderLogger.appendHexAndLog(blkValue, builder);

        if (blkNo < 0 || blkNo > 255) {
            ConcatLogger.logConcat(TAG,"===writeBlock error blockNo: " ,blkNo);
            return -1;
        }

        if (blkValue == null || blkValue.length == 0) {

            ConcatLogger.logConcat(TAG,"===writeBlock error blkValue: " ,blkNo);
            return -1;
        }


            if (RFReader != null) {
                ret = RFReader.m1_writeBlock(blkNo, blkValue.length, blkValue);
                ConcatLogger.logConcat(TAG,"===m1_writeBlock------------ret =>" , ret);
                if (ret >= 0) {
                    ret = 0;
                }
                return ret;
            }

        return -1;
    }

    /**
     * The constructor starts the thread and waits in getLooper until its looper exists, so
     * startThread can build the handler at once.
     */
    public class WorkHandlerThread extends HandlerThread {
        private Looper myLooper;

        public WorkHandlerThread(String name) {
            super(name);
            start();
            myLooper = getLooper();
        }

        public void startThread() {
            // Sets the outer mWorkHandler, which searchCard uses right after this call.
            mWorkHandler = new WorkHandler(myLooper);
        }
    }

    /**
     * Runs on the work thread and owns the polling thread. Of the message codes, only CARD_READ,
     * STOP_WORK, MSRCARD_DATA_OK, READ_TIMEOUT and RFREAD_MULTI_CARD have cases; the rest fall to
     * default.
     */
    public class WorkHandler extends Handler {
        public static final int MESSAGE_CARD_READ = 1;
        public static final int MESSAGE_STOP_WORK = 2;
        public static final int MESSAGE_MSRCARD_DATA_OK = 3;
        public static final int MESSAGE_READ_RFCARD = 4;
        public static final int MESSAGE_STOP_RFCARD = 5;
        public static final int MESSAGE_READ_TIMEOUT = 6;
        public static final int MESSAGE_RFREAD_TIMEOUT = 7;
        public static final int MESSAGE_RFREAD_MULTI_CARD = 8;
        public static final int MESSAGE_READ_ERROR = 9;

        /**
         * Guarded by cardReadEvent, and set to null after each stop so the next read builds a new
         * thread, since a Thread can be started only once.
         */
        private CardNotifyThread CardNotify;
        private final Object cardReadEvent = new Object();
        /**
         * Volatile because the polling thread reads it as its loop condition while the handler
         * thread clears it.
         */
        private volatile boolean cardReadNotified = false;

        /**
         * Buffers reused across every poll; request fills mode and Atqa, and antisel fills sn and
         * sak.
         */
        byte[] atrBcd;
        byte[] mode;
        byte[] Atqa;
        byte[] sak = new byte[]{0x01};
        byte[] sn;

        public WorkHandler(Looper looper) {
            super(looper);
            // Created but not started here; cardFeedback starts it on the first read request.
            CardNotify = new CardNotifyThread();

            atrBcd = new byte[128];
            mode = new byte[32];
            Atqa = new byte[32];
            sn = new byte[32];
        }

        @Override
        public void handleMessage(Message msg) {
            IntLogHelper.appendIntAndLog(new StringBuilder().append(TAG)
                    .append("===handleMessage Sub Thread ID------------>").append(Thread.currentThread().getId())
                    .append(" pid ").append(Binder.getCallingPid()).append(" Uid ").append(Binder.getCallingUid())
                    .append("--msg----------->"), msg.what);
            switch (msg.what) {
                // Starts polling unless a poll is already running.
                case MESSAGE_CARD_READ: {
                    cardFeedback();
                }
                break;
                // Clearing the flag is what ends the polling loop, after its current request
                // returns; the interrupt alone does not.
                case MESSAGE_STOP_WORK: {
                    removeMessages(MESSAGE_READ_TIMEOUT);

                    cardReadNotified = false;

                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                }
                break;
                case MESSAGE_MSRCARD_DATA_OK: {
                    removeMessages(MESSAGE_READ_TIMEOUT);

                    cardReadNotified = false;

                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }

                    // The CardInfo is built by CardNotifyThread, and the card type comes from SAK,
                    // both ATQA bytes and MODE, so ATQA must hold at least two bytes.
                    CardInfo cardInfo = (CardInfo) msg.obj;
                    byte[] uid = cardInfo.UID;
                    int pCardType = RFCardType.getCardType(cardInfo.SAK, cardInfo.ATQA[0], cardInfo.ATQA[1], cardInfo.MODE);
                    logfile.printLog(TAG + "===CardNotifyThread()->pCardType " + pCardType);
                    // Listener exceptions are caught so one failing callback does not break the
                    // handler's loop.
                    if (mOnPassListener != null) {
                        try {
                            mOnPassListener.onCardPass(pCardType, uid, cardInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // Stops polling the same way as STOP_WORK, without touching the listener.
                case MESSAGE_READ_TIMEOUT: {
                    cardReadNotified = false;

                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                }
                break;

                case MESSAGE_RFREAD_MULTI_CARD: {
                    // The polling thread puts its request code in arg1; obj carries the same value
                    // but is not read here.
                    int errorValue = msg.arg1;
                    if (mOnPassListener != null) {
                        try {
                            mOnPassListener.onFail(errorValue, "Multi card");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Makes sure at most one polling run is active: a new thread is made when none exists, and
         * a request is ignored while the flag is set or the thread is alive.
         */
        private void cardFeedback() {

            synchronized (cardReadEvent) {
                if (CardNotify == null) {
                    CardNotify = new CardNotifyThread();
                } else {
                    if (cardReadNotified || CardNotify.isAlive()) {
                        logfile.printLog(TAG + "===CardNotify is working " + cardReadNotified);
                        return;
                    }
                }

                if (CardNotify != null) {
                    // The flag is set before start so the loop condition is already true when run
                    // begins.
                    cardReadNotified = true;
                    CardNotify.start();
                }
            }

        }

        /**
         * The private constructor means only WorkHandler creates these threads.
         */
        public class CardNotifyThread extends Thread {
            private CardNotifyThread() {
            }

            @Override
            public void run() {
                int Qreturn;
                int retATS;

                // Polls with no pause until a card answers or the handler clears the flag.
                while (cardReadNotified) {
                    logfile.printLog(TAG + "===request start");
                    Qreturn = RFReader.request(mode, Atqa);
                    logfile.printLog(TAG + "===request:" + Qreturn);

                    if (Qreturn > 0) {
                        logfile.printLog(TAG + "===mode:" + BytesUtil.bytes2HexString(mode));
                        logfile.printLog(TAG + "===Atq:" + BytesUtil.bytes2HexString(Atqa));
                        // Cleared at once so the loop ends after this one detection, even if
                        // antisel fails.
                        cardReadNotified = false;

                        logfile.printLog(TAG + "===antisel start");
                        retATS = RFReader.antisel(sn, sak);
                        logfile.printLog(TAG + "===antisel:" + retATS);
                        logfile.printLog(TAG + "===SAK:" + BytesUtil.bytes2HexString(sak));
                        // A negative antisel result gives an empty UID. For example, -2 becomes 0
                        // and gives UID length 0, while 4 gives a 4-byte UID.
                        if (retATS < 0) {
                            retATS = 0;
                        }


                        // Assigns the outer cardInfo used by authBlock, and the same object is
                        // posted to the handler.
                        cardInfo = new CardInfo();
                        cardInfo.MODE = mode[0];
                        cardInfo.SAK = sak[0];
                        cardInfo.UID = new byte[retATS];
                        System.arraycopy(sn, 0, cardInfo.UID, 0, retATS);
                        logfile.printLog(TAG + "===UID:" + BytesUtil.bytes2HexString(cardInfo.UID));
                        cardInfo.ATQA = new byte[Qreturn];
                        System.arraycopy(Atqa, 0, cardInfo.ATQA, 0, Qreturn);

                        // Read into a local once because stopSearch may set the field to null on
                        // another thread between the check and the use.
                        WorkHandler handler = mWorkHandler;
                        if (handler != null) {
                            Message localMessage = handler.obtainMessage(MESSAGE_MSRCARD_DATA_OK);
                            localMessage.obj = cardInfo;
                            handler.sendMessage(localMessage);
                        }
                    } else {
                        // more than one card in the field
                        if (Qreturn == -10499) {
                            WorkHandler handler = mWorkHandler;
                            if (handler != null) {
                                Message localMessage = handler.obtainMessage(MESSAGE_RFREAD_MULTI_CARD);
                                localMessage.obj = Qreturn;
                                localMessage.arg1 = Qreturn;
                                handler.sendMessage(localMessage);
                            }
                        }
                    }
                }
            }
        }
    }


}
