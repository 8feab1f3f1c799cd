/*
 * Polls the terminal's magnetic stripe, contact (ICC), contactless (PICC) and Mifare (M1) readers
 * for a card on a background thread and reports the outcome through a
 * PosEmvCoreManager.EventListener. Once a card is found, callers can send APDUs to the ICC or PICC
 * card or read magnetic track data. Four boolean flags decide which readers detect() and
 * detect_new() open and poll, and which readers the stop methods close, so the flags must stay the
 * same from opening to closing. A poll ends when a card is found, on timeout, on a PICC error
 * code, or when remove() or stopDetect() sets the volatile ifStop flag.
 */
package com.tormerix.services;

import android.util.Log;

import com.pos.sdk.cardreader.PosCardReaderInfo;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;
import com.pos.sdk.cardreader.PosMagCardReader;
import com.pos.sdk.cardreader.PosMifareCardReader;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.utils.PosByteArray;

import org.jetbrains.annotations.NotNull;

import app.emv.TransferControl;
import app.payment.PosByteArrayPair;
import app.pboc.HexLogger;
import app.util.HexUtil;
import app.pos.device.PosConfig;
import logging.Logger;

public class CardReader {
    private boolean ifMagCard = false;
    private boolean ifIccCard = false;
    private boolean ifPiccCard = false;
    private boolean ifM1Card = false;
    /**
     * Set to the wall-clock millisecond time when each detect call starts; isTimeout measures
     * elapsed time from here.
     */
    private long beginTime = 0;
    /**
     * In seconds, default 60; the poll loops multiply it by 1000. Zero means "never time out" in
     * detect() but "fail after the first empty pass" in detect_new().
     */
    private int timeout = 60;
    private PosMagCardReader magCardReader = null;
    private PosIccCardReader iccCardReader = null;
    private PosPiccCardReader piccCardReader = null;
    private PosMifareCardReader mifareCardReader = null;
    /**
     * The poll thread reads this field through CardReader.this, so calling detect again while a
     * poll runs redirects that poll's callbacks to the new listener.
     */
    private PosEmvCoreManager.EventListener listener = null;
    /**
     * Volatile so that a write from the caller's thread is seen by the poll thread on its next
     * pass.
     */
    private volatile boolean ifStop = false;

    /**
     * All four flags stay false here, so detect falls back to mag, ICC and PICC unless a setter is
     * called first; PosConfig's context must already be set when the reader handles are fetched.
     */
    public CardReader() {
		magCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMagCardReader();
		iccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getIccCardReader();
		piccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getPiccCardReader();
		mifareCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMifareCardReader();
    }

    public CardReader(boolean ifMagCard, boolean ifIccCard, boolean ifPiccCard, boolean ifM1Card) {
        this.ifMagCard = ifMagCard;
        this.ifIccCard = ifIccCard;
        this.ifPiccCard = ifPiccCard;
        this.ifM1Card = ifM1Card;
        ifStop = false;
		magCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMagCardReader();
		iccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getIccCardReader();
		piccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getPiccCardReader();
		mifareCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMifareCardReader();

    }

    public CardReader(boolean ifMagCard, boolean ifIccCard, boolean ifPiccCard, boolean ifM1Card, int timeout) {
        this.ifMagCard = ifMagCard;
        this.ifIccCard = ifIccCard;
        this.ifPiccCard = ifPiccCard;
        this.ifM1Card = ifM1Card;
        this.timeout = timeout;
        ifStop = false;
		magCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMagCardReader();
		iccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getIccCardReader();
		piccCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getPiccCardReader();
		mifareCardReader = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getMifareCardReader();
    }

    /**
     * Clears the flags without closing any reader; stop the readers first, because the stop
     * methods close only readers whose flag is still set.
     */
    public void resetCards() {
    	Logger.info(getClass(), "resetCards>>>");
    	this.ifMagCard = false;
        this.ifIccCard = false;
        this.ifPiccCard = false;
        this.ifM1Card = false;
    }

    /**
     * The new flag takes effect on the next detect call, and it also decides whether stopIcc and
     * stopDetect close the ICC reader.
     */
    public void setIcc(boolean ifIccCard) {
		ReaderLogger.logCardReader(this, "设置支持IC卡", "Set up the support IC card");
        this.ifIccCard = ifIccCard;
    }

    public void setPicc(boolean ifPiccCard) {
		ReaderLogger.logCardReader(this, "设置支持PICC卡", "Set up support for PICC card");
        this.ifPiccCard = ifPiccCard;
    }

    public void setMag(boolean ifMagCard) {
		ReaderLogger.logCardReader(this, "设置支持磁条卡", "Set up the support magnetic stripe card");
        this.ifMagCard = ifMagCard;
    }

    public void setM1(boolean ifM1Card) {
		ReaderLogger.logCardReader(this, "设置支持M1卡", "Set up the M1 card");
        this.ifM1Card = ifM1Card;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Opens the flagged readers on the calling thread, then starts a poll thread and returns 0 at
     * once. The detected card type or error arrives later through the listener on that poll
     * thread.
     */
    public int detect(@NotNull final PosEmvCoreManager.EventListener listener)
    {
        this.listener = listener;

        // With nothing selected, mag, ICC and PICC are enabled but M1 is not. The flags stay set
        // afterwards, so later stop calls close those three readers.
        if (!ifMagCard && !ifIccCard && !ifPiccCard && !ifM1Card) {
			ReaderLogger.logCardReader(this, "没有需要寻的卡，使用默认选项", "There is no need to find the card，using default options");
            ifMagCard = true;
            ifIccCard = true;
            ifPiccCard = true;
        }
        ifStop = false;
        beginTime = System.currentTimeMillis();

        if (ifMagCard){
			ReaderLogger.logCardReader(this, "打开mag", "Open the mag");
			magCardReader.open();
        }
        if (ifIccCard){
			ReaderLogger.logCardReader(this, "打开icc", "Open the ICC");
			iccCardReader.open();
        }
        if(ifPiccCard){
			Logger.info(getClass(), "打开picc");
			Logger.info(getClass(), "Open the picc");
			// prepareDetect runs before the PICC reader opens; the timeout path below calls
			// TransferControl.finishDetect.
			TransferControl.prepareDetect();
            piccCardReader.open();
        }
        if (ifM1Card){
			ReaderLogger.logCardReader(this, "打开m1", "Open the m1");
			mifareCardReader.open();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A busy loop that checks readers in a fixed priority each pass: mag, then ICC,
                // then PICC, then M1. A card found earlier in the order wins, and the timeout and
                // stop checks run only after the card checks.
                while (true) {
                    int result;
                    // The other readers are closed but the mag reader stays open so its track data
                    // can still be read; 4 is the type passed for a mag card (ICC passes 1, PICC
                    // 2, M1 8).
                    if (ifMagCard && (result = magCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到磁条卡");
						Logger.info(getClass(), "Detect the magnetic stripe card");
						stopIcc();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 4);
                        break;
                    }
                    else if (ifIccCard && (result = iccCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到ICC卡");
						Logger.info(getClass(), "Detect the ICC card");
						stopMag();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 1);
                        break;
                    }
                    else if (ifPiccCard){
                    	result = piccCardReader.detect(Integer.toString(1));
                    	Logger.debug(getClass(), "piccCardReader.detect():" + result);
                    	if (result == 0) {
							Logger.info(getClass(), "检测到PICC卡");
							Logger.info(getClass(), "The PICC card is detected");
							stopMag();
                            stopIcc();
                            stopM1();
                            CardReader.this.listener.onCardDetected(null, 2);
                            break;
                        }
                        else if(result == 62332
								|| result == 62532){
                            // These two PICC results end the poll with error 83 and close no
                            // reader.
                            CardReader.this.listener.onError(null, 83, 83);
                            break;
                        }
                    	
                    }
                    // reached also when the PICC reader found no card
                    if (ifM1Card && (result = mifareCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到M1卡");
						Logger.info(getClass(), "The M1 card is detected");
						stopMag();
                        stopIcc();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 8);
                        break;
                    }
                    else if (isTimeout(beginTime, timeout * 1000)) {
                        stopDetect();
                        CardReader.this.listener.onError(null, 1, 1);
						TransferControl.finishDetect();
						break;
                    }
                    else if (ifStop) {
                        stopDetect();
                        break;
                    }
                }
            }
        });
        thread.start();
        return 0;
    }

    /**
     * Opens and reports the same way as detect(), but every reader check is one else-if chain, the
     * PICC reader is polled with no argument, a zero timeout ends the poll with error 1 after one
     * empty pass, and a stop request exits without closing readers.
     */
    public int detect_new(@NotNull final PosEmvCoreManager.EventListener listener)
    {
		Log.d("CardReader","card detect_new");
        this.listener = listener;

        if (!ifMagCard && !ifIccCard && !ifPiccCard && !ifM1Card) {
			ReaderLogger.logCardReader(this, "没有需要寻的卡，使用默认选项", "There is no need to find the card，using default options");
            ifMagCard = true;
            ifIccCard = true;
            ifPiccCard = true;
        }
        ifStop = false;
        beginTime = System.currentTimeMillis();

        if (ifMagCard){
			ReaderLogger.logCardReader(this, "打开mag", "Open the mag");
			magCardReader.open();
        }
        if (ifIccCard){
			ReaderLogger.logCardReader(this, "打开icc", "Open the ICC");
			iccCardReader.open();
        }
        if(ifPiccCard){
			Logger.info(getClass(), "打开picc");
			Logger.info(getClass(), "Open the picc");
			TransferControl.prepareDetect();
            piccCardReader.open();
        }
        if (ifM1Card){
			ReaderLogger.logCardReader(this, "打开m1", "Open the m1");
			mifareCardReader.open();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    int result;
                    if (ifMagCard && (result = magCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到磁条卡");
						Logger.info(getClass(), "Detect the magnetic stripe card");
						stopIcc();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 4);
                        break;
                    }
                    else if (ifIccCard && (result = iccCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到ICC卡");
						Logger.info(getClass(), "Detect the ICC card");
						stopMag();
                        stopM1();
                        stopPicc();
                        CardReader.this.listener.onCardDetected(null, 1);
                        break;
                    }
					else if (ifPiccCard && (result = piccCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到PICC卡");
						Logger.info(getClass(), "The PICC card is detected");
						stopMag();
						stopIcc();
						stopM1();
						CardReader.this.listener.onCardDetected(null, 2);
						break;
					}
					else if (ifM1Card && (result = mifareCardReader.detect()) == 0) {
						Logger.info(getClass(), "检测到M1卡");
						Logger.info(getClass(), "The M1 card is detected");
						stopMag();
						stopIcc();
						stopPicc();
						CardReader.this.listener.onCardDetected(null, 8);
						break;
					}
                    else if (timeout == 0) {
						stopDetect();
						CardReader.this.listener.onError(null, 1, 1);
						break;
					}
                    else if (isTimeout(beginTime, timeout * 1000)) {
                        stopDetect();
                        CardReader.this.listener.onError(null, 1, 1);
						TransferControl.finishDetect();
						break;
                    }
                    else if (ifStop) {
                        // The readers stay open; the caller must close them, for example with
                        // stopDetect().
                        break;
                    }
                }
            }
        });
        thread.start();
        return 0;
    }

    /**
     * Only signals the poll loop to stop; readers stay open under detect_new(), while detect()
     * closes them when it sees the flag.
     */
    public void remove() {
        ifStop = true;
    }

    /**
     * Sets ifStop before closing, so a running poll exits on its next pass. The poll thread itself
     * also calls this on timeout, so it may run on either thread.
     */
    public void stopDetect() {
        ifStop = true;
        if(ifMagCard){
			ReaderLogger.logCardReader(this, "关闭mag", "Close the mag");
			magCardReader.close();
        }
        if(ifIccCard){
			ReaderLogger.logCardReader(this, "关闭icc", "Close the icc");
			iccCardReader.close();
        }
        if (ifPiccCard){
			ReaderLogger.logCardReader(this, "关闭picc", "Close the picc");
			// The PICC reader gets removeCard before close, the same order as stopPicc.
			piccCardReader.removeCard();
            piccCardReader.close();
        }
        if (ifM1Card){
			ReaderLogger.logCardReader(this, "关闭m1", "Close the m1");
			mifareCardReader.close();
        }
    }

    public void stopPicc() {
        if (ifPiccCard){
			ReaderLogger.logCardReader(this, "关闭picc", "Close the picc");
			piccCardReader.removeCard();		// 清除picc卡
            piccCardReader.close();
        }
    }

    public void stopIcc() {
        if (ifIccCard){
			ReaderLogger.logCardReader(this, "关闭icc", "Close the icc");
			iccCardReader.close();
        }
    }

    public void stopMag() {
        if (ifMagCard){
			ReaderLogger.logCardReader(this, "关闭mag", "Close the mag");
			magCardReader.close();
        }
    }

    public void stopM1() {
        if (ifM1Card){
			ReaderLogger.logCardReader(this, "关闭m1", "Close the m1");
			mifareCardReader.close();
        }
    }

    /**
     * Passes the track number straight to the mag reader; call this after a mag card is detected
     * and before stopMag or stopDetect closes the reader.
     */
    public byte[] getMagData(int track) {
        return magCardReader.getTraceData(track);
    }

    public PosCardReaderInfo getM1cardinfo() {
        return mifareCardReader.getCardReaderInfo();
    }
    
    /**
     * 向IC卡发送APDU指令
     * 
     * @param command 待发送的APDU命令
     * @return 返回的APDU响应 see {@link PosByteArrayPair}
     */
    public PosByteArrayPair transmitApduToIcc(@NotNull byte[] command) {
    	// Empty holders that the reader fills with the response data and the response state.
    	PosByteArray acceptData = new PosByteArray();
    	PosByteArray acceptState = new PosByteArray();
    	int result = iccCardReader.transmitApdu(command, acceptData, acceptState);
    	Logger.debug(getClass(), "transmitApduToCard = " + result);
    	// Any non-zero reader result becomes null, so callers cannot tell one failure from
    	// another.
    	if (result == 0)
    		return new PosByteArrayPair(acceptData, acceptState);
    	else
    		return null;
    }

    public byte[] EmvGetDataIcc(int tagId)
    {
        // Builds the four-byte command 80 CA followed by the tag's high and low bytes; for tagId
        // 0x9F36 this is 80 CA 9F 36. Bits above the low 16 are dropped by the byte casts.
        byte[] cmdbuf = { (byte) 0x80, (byte) 0xCA, (byte) (tagId >> 8), (byte) tagId };
        HexLogger.log(cmdbuf, cmdbuf.length, new StringBuilder("[EmvGetData]:cmdbuf "), this.getClass());
    	// A null pair means the transmit failed, and it passes through as null; otherwise only the
    	// data half is parsed and the state half is ignored.
    	PosByteArrayPair result = transmitApduToIcc(cmdbuf);
        if(result != null) {
            Logger.info(this.getClass(), "[EmvGetData]:apduResult " + HexUtil.toHexString(result.getFirst().buffer, result.getFirst().len));
            return extractTagData(result.getFirst());
        }else{
            return null;
        }
    }

    public byte[] EmvGetDataPicc(int tagId)
    {
        byte[] cmdbuf = { (byte) 0x80, (byte) 0xCA, (byte) (tagId >> 8), (byte) tagId };
        HexLogger.log(cmdbuf, cmdbuf.length, new StringBuilder("[EmvGetData]:cmdbuf "), this.getClass());
    	// Same command and parsing as EmvGetDataIcc, but sent over the contactless reader.
    	PosByteArrayPair result = transmitApduToPicc(cmdbuf);
        if(result != null) {
            Logger.info(this.getClass(), "[EmvGetData]:apduResult " + HexUtil.toHexString(result.getFirst().buffer, result.getFirst().len));
            return extractTagData(result.getFirst());
        }else{
            return null;
        }
    }

    public PosByteArrayPair transmitApduToPicc(@NotNull byte[] command) {
    	PosByteArray acceptData = new PosByteArray();
    	PosByteArray acceptState = new PosByteArray();
    	int result = piccCardReader.transmitApdu(command, acceptData, acceptState);
    	Logger.debug(getClass(), "transmitApduToCard = " + result);
    	if (result == 0)
    		return new PosByteArrayPair(acceptData, acceptState);
    	else
    		return null;
    }
    
    /**
     * Expects two tag bytes, one length byte, then the value. For the data 9F 36 02 00 1A with len
     * 5, tagLen is 2 and the result is 00 1A.
     */
    private static byte[] extractTagData(PosByteArray response) {
        byte[] buffer = response.buffer;
        // Rejects a response too short to hold the header, or one whose stated len runs past the
        // real buffer.
        if (buffer == null || response.len < 3 || response.len > buffer.length) {
            return null;
        }
        // Java bytes are signed, so a length byte of 0x80 or above reads as negative and is
        // rejected just below.
        int tagLen = buffer[2];
        // The value must fit in the bytes after the three-byte header, or null is returned instead
        // of copying out of range.
        if (tagLen < 0 || tagLen > response.len - 3) {
            return null;
        }
        byte[] tagdata = new byte[tagLen];
        System.arraycopy(buffer, 3, tagdata, 0, tagLen);
        return tagdata;
    }

    /**
     * Here timeout is in milliseconds; a value of 0 never expires.
     */
    private boolean isTimeout(long begin, int timeout) {
        if (timeout == 0) {
            return false;
        }
        return System.currentTimeMillis() - begin > timeout;
    }
}
