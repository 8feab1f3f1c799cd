/*
 * Runs one card read on a payment terminal through the static DeviceApi and packs the outcome into
 * a SwipeResult. swipeWithRequest resets the reader and waits for a stripe, chip or contactless
 * card. For a stripe card it reads the stripe through readMagCard; for a chip or contactless card
 * it runs startSale and then reads the EMV data. Prompts go through showMessage, which sends them
 * on the main thread to the ResultListener or shows a toast. startSwipe builds a SwipeRequest from
 * plain arguments, and checkResponse parses the device's key response and stops the reader, which
 * a successful chip read leaves running.
 */
package cardreader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.card.result.CardDataResult;
import app.card.result.CardReadResult2;
import app.card.result.EmvDataResult;
import app.card.result.ErrorInfo;
import app.card.result.KeyInfo2;
import app.card.result.SaleResult;
import app.codec3.ByteUtil;
import app.message2.ApduParser;
import app.qrcode.ByteBuffer2;
import app.qrcode.DeviceApi;
import app.qrcode.EncodedTables;
import app.qrcode.PosConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CardSwiper implements Swiper {

    /**
     * Log tag used by swipeWithRequest.
     */
    public String tag = "BaseSwiper";
    /**
     * Receives prompts from showMessage; when null, showMessage shows a Toast instead.
     */
    public ResultListener display=null;
    /**
     * Display name for each transaction type, passed to startCardRead; a type with no entry yields
     * null.
     */
    public HashMap<PosConstants.TransactionType,String> funcNames = new HashMap<>();

    /**
     * The language of funcNames is fixed by DeviceApi.locale here, so a later change of locale
     * does not rebuild the map.
     */
    public CardSwiper(ResultListener display){

        if(DeviceApi.locale.equals(Locale.ENGLISH)){
            funcNames.put(PosConstants.TransactionType.FUNC_BALANCE,"Balance");
            funcNames.put(PosConstants.TransactionType.FUNC_SALE,"Sale");
            funcNames.put(PosConstants.TransactionType.FUNC_PREAUTH,"Preauth");
            funcNames.put(PosConstants.TransactionType.FUNC_AUTHSALE,"AuthSale");
            funcNames.put(PosConstants.TransactionType.FUNC_REFUND,"Refund");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_SALE,"VoidSale");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_PREAUTH,"VoidPreauth");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_AUTHSALE,"VoidAuthSale");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_REFUND,"VoidRefund");
        }else {
            funcNames.put(PosConstants.TransactionType.FUNC_BALANCE,"余额查询");

            funcNames.put(PosConstants.TransactionType.FUNC_SALE,"消费");
            funcNames.put(PosConstants.TransactionType.FUNC_PREAUTH,"预授权");
            funcNames.put(PosConstants.TransactionType.FUNC_AUTHSALE,"预授权完成");
            funcNames.put(PosConstants.TransactionType.FUNC_REFUND,"退货");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_SALE,"消费撤销");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_PREAUTH,"预授权撤销");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_AUTHSALE,"预授权完成撤销");
            funcNames.put(PosConstants.TransactionType.FUNC_VOID_REFUND,"撤销退货");
        }
        this.display = display;
    }


    /**
     * Posts the message to the main looper, so it can be called from the reading thread that
     * blocks on DeviceApi.
     */
    public void showMessage(String message){
        // Without a context there is no looper or toast target, so the message is dropped without
        // notice.
        if(ApduParser.context==null)return ;
        new Handler(ApduParser.context.getMainLooper()).post(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                // The listener is read when the main thread runs the task, not when the task is
                // posted, so the listener in place at that moment gets the message.
                ResultListener display = CardSwiper.this.display;
                if(display!=null){
                    display.onMessage(message);
                }else{
                    Toast.makeText(ApduParser.context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the stripe into the given result and overwrites result.error with the status of this
     * read.
     */
    public void readMagCard(boolean magCard,SwipeResult result){
        CardReadResult2 ret;
        if(DeviceApi.locale.equals(Locale.ENGLISH)){
            showMessage("Reading magnetic stripe card information..");
        }else {
            showMessage("Reading magnetic stripe card information..");
        }
        // A magCard of true asks for the COMBINED track format and false asks for COMBINED_N;
        // tracks come back unmasked.
        ret = DeviceApi.readMagCardInfo(magCard?PosConstants.TrackFormat.COMBINED:PosConstants.TrackFormat.COMBINED_N, PosConstants.MaskMode.NOMASK);
        // Fields are copied only on success, so a failed read leaves earlier values in place while
        // error reports the failure.
        result.error = SwipeError.fromLibCode(ret.header);
        if(ret.header.equals(PosConstants.ErrorCode.NOERROR)){
            result.icCard= false;
            result.account= ret.account;
            result.validity = ret.validity;
            // The service code arrives as bytes and is decoded as GBK text.
            result.serviceCode = ByteUtil.bytesToGbkString(ret.serviceCode);
            result.track2 = ret.track2;
            result.track3 = ret.track3;
            result.track2Length = ret.track2Length;
            result.track3Length = ret.track3Length;
            result.randomData = ret.randomData;
        }
    }

    /**
     * Returns true only when data is non-empty, parses with NOERROR and the decision is SUCC; an
     * empty array skips parsing and returns false. The reader is stopped in every case.
     */
    @Override
    public boolean checkResponse(boolean magCard, byte[] data) {
        boolean ret = false;

        if(data.length>0){
            KeyInfo2 keyInfo = DeviceApi.parseKeyResponse(magCard, data, data.length);
            if(keyInfo.header.equals(PosConstants.ErrorCode.NOERROR)){
                ret =  keyInfo.info.equals(PosConstants.CardDecision.SUCC);
            }
        }
        DeviceApi.stopReading();
        return ret;
    }


    /**
     * Tags are left null, so the chip path reads the default EMV data for the function.
     */
    @Override
    public SwipeResult startSwipe(long amount,PosConstants.TransactionType function,int timeout,boolean magCard){

        SwipeRequest request = new SwipeRequest();
        request.setAmount(amount);
        request.setFunction(function);
        request.setTimeout(timeout);
        request.setMagCard(magCard);
        request.setTags(null);

        // On device model 9 the request always takes the magCard path and is marked forceIc.
        if(DeviceApi.deviceModel==9){
            request.setForceIc(true);
            request.setMagCard(true);
        }

        return swipeWithRequest(request);
    }

    @Override
    public SwipeResult swipeWithRequest(SwipeRequest request){

        long amount = request.getAmount();
        PosConstants.TransactionType function = request.getFunction();
        int timeout = request.getTimeout();
        boolean magCard = request.isMagCard();

        Log.w(tag,"StartCSwiper "+(int)DeviceApi.deviceModel);
        SwipeResult swipeResult = new SwipeResult();

        if(DeviceApi.locale.equals(Locale.ENGLISH)){
            showMessage("Resetting the card reader..");
        }else {
            showMessage("Resetting card reader..");
        }
        // The reader is reset before every prompt so a read never continues from an earlier
        // session.
        DeviceApi.resetReader();
        ErrorInfo errorInfo;

        // startCardRead is repeated, with the prompt shown again, while it reports NOERROR with
        // type CHECKERR; any error or other card type ends the loop. No retry limit applies.
        do{
            if(DeviceApi.locale.equals(Locale.ENGLISH)){
                showMessage("Please insert card or credit card..");
            }else {
                showMessage("Please insert or swipe card..");
            }

            errorInfo = DeviceApi.startCardRead(funcNames.get(function), amount, timeout, PosConstants.CardMedium.MAG_IC_RFID, "");
        }while (errorInfo.header.equals(PosConstants.ErrorCode.NOERROR) && errorInfo.type.equals(PosConstants.CardReadType.CHECKERR));

        // t starts once a card is detected, so the logged time leaves out the wait for the card.
        long t = System.currentTimeMillis();
        // The library status is mapped first, and on success the card read type can still override
        // it, e.g. NOERROR with type TIMEOVER gives TIMEOVER.
        swipeResult.error = SwipeError.fromLibCode(errorInfo.header);
        if(errorInfo.header.equals(PosConstants.ErrorCode.NOERROR)){
            swipeResult.error = SwipeError.refineWithCardCode(swipeResult.error, errorInfo.type);
            if(errorInfo.type.equals(PosConstants.CardReadType.MAGCARD)){
                swipeResult.icCard = false;
                swipeResult.magStripeCard = true;
                swipeResult.rfCard = false;
                // readMagCard replaces error with the status of the stripe read.
                readMagCard(magCard,swipeResult);
            }else if(errorInfo.type.equals(PosConstants.CardReadType.ICCARD)||errorInfo.type.equals(PosConstants.CardReadType.RFID)){
                if(DeviceApi.locale.equals(Locale.ENGLISH)){
                    showMessage("Reading card, please don't pull out the card..");
                }else {
                    showMessage("正在读卡，请勿拔卡..");
                }

                // The sale result decides which data is read next and whether the reader is
                // stopped.
                SaleResult saleResult = DeviceApi.startSale(amount, 0, function, PosConstants.AccessPolicy.FORBIT, PosConstants.PartialMode.FULL, PosConstants.YesNo.YES);
                // Resets error to the mapped card-detect status, which is NOERROR here because
                // this branch runs only after a successful detect.
                swipeResult.error = SwipeError.fromLibCode(errorInfo.header);
                boolean needStopReader = false;
                if(saleResult.header.equals(PosConstants.ErrorCode.NOERROR)){
                    // SUCC, ONLINE and ACCEPT all count as a usable chip session; any other result
                    // skips the data read and marks the reader to be stopped.
                    if(saleResult.result.equals(PosConstants.TransactionResult.SUCC)||saleResult.result.equals(PosConstants.TransactionResult.ONLINE)||saleResult.result.equals(PosConstants.TransactionResult.ACCEPT)){

                        if(errorInfo.type.equals(PosConstants.CardReadType.RFID)){
                            swipeResult.icCard = false;
                            swipeResult.magStripeCard = false;
                            swipeResult.rfCard = true;
                        }else {
                            swipeResult.icCard = true;
                            swipeResult.magStripeCard = false;
                            swipeResult.rfCard = false;
                        }

                        swipeResult.fallback = false;

                        if(DeviceApi.locale.equals(Locale.ENGLISH)){
                            showMessage("Reading EMV data...");
                        }else {
                            showMessage("正在读取EMV数据..");
                        }

                        EmvDataResult emvDataResult ;
                        // A non-empty tag list from the request reads only those tags; a null or
                        // empty list reads the function's default EMV data.
                        if(request.getTags()!=null&&request.getTags().size()!=0){
                            emvDataResult = DeviceApi.readEmvDataList(request.getTags(),false);
                        }else {
                            emvDataResult = DeviceApi.readEmvData(function, false);
                        }
                        swipeResult.icData = emvDataResult.icData;
                        swipeResult.icDataLength = emvDataResult.icDataLength;
                        swipeResult.randomData = emvDataResult.randomData;
                        // From here error reflects the EMV read, and the card data reads below do
                        // not change it.
                        swipeResult.error = SwipeError.fromLibCode(emvDataResult.header);

                        if(emvDataResult.header.equals(PosConstants.ErrorCode.NOERROR)){
                            // With magCard set, a card data block is read; otherwise four tags are
                            // read and picked out of TLV data.
                            if(magCard){
                                if(DeviceApi.locale.equals(Locale.ENGLISH)){
                                    showMessage("Reading IC card data..");
                                }else {
                                    showMessage("正在读取IC卡数据..");
                                }
                                CardDataResult r2 = DeviceApi.readIcCardData();
                                // errorInfo.header only gates the copy below; swipeResult.error is
                                // not changed by this read.
                                errorInfo.header = r2.header;
                                if(errorInfo.header==PosConstants.ErrorCode.NOERROR){
                                    // The length argument is twice the byte count, which is the
                                    // number of hex digits, e.g. 16 for an 8-byte account.
                                    swipeResult.cardSn = ByteUtil.bytesToHexTrimmed(r2.cardSn,r2.cardSn.length * 2,0,true);
                                    swipeResult.account = ByteUtil.bytesToHexTrimmed(r2.account,r2.account.length * 2,0,true);
                                    swipeResult.validity = ByteUtil.bytesToHex(r2.validity,r2.validity.length * 2,0);
                                    swipeResult.track2 = ByteUtil.bytesToHexTrimmed(r2.track2,r2.track2.length * 2,0,true);
                                    // track2Length counts characters of the hex text, not bytes;
                                    // on the stripe path the library supplies it instead.
                                    swipeResult.track2Length = swipeResult.track2.length();
                                }
                            }else{
                                // Each parsed tag maps to a field: 5F34 to cardSn, 5A to account,
                                // 57 to track2 and 5F24 to validity. A tag missing from the reply
                                // leaves its field unset.
                                List<byte[]> tags = new ArrayList<>();
                                tags.add(EncodedTables.TAG_5F34);
                                tags.add(EncodedTables.TAG_5A);
                                tags.add(EncodedTables.TAG_57);
                                tags.add(EncodedTables.TAG_5F24);
                                EmvDataResult r3 = DeviceApi.readEmvDataList(tags,false);
                                errorInfo.header = r3.header;
                                if(errorInfo.header==PosConstants.ErrorCode.NOERROR){
                                    Vector<ByteBuffer2> dataList = new Vector<>();
                                    ByteUtil.parseTlvList(dataList,r3.icData,r3.icDataLength);
                                    try{
                                        for(ByteBuffer2 buffer:dataList){
                                            if(buffer.matches(EncodedTables.TAG_5F34)){
                                                swipeResult.cardSn = buffer.toPaddedHex();
                                            }else if(buffer.matches(EncodedTables.TAG_5A)){
                                                swipeResult.account = buffer.toPaddedHex();
                                            }else if(buffer.matches(EncodedTables.TAG_5F24)){
                                                swipeResult.validity = buffer.toPaddedHex();
                                            }else if(buffer.matches(EncodedTables.TAG_57)){
                                                swipeResult.track2 = buffer.toPaddedHex();
                                                swipeResult.track2Length = swipeResult.track2.length();
                                            }
                                        }
                                    }catch (Exception e){

                                    }
                                    // completeValidity runs after the loop so it can use track2 as
                                    // well as any validity found; either one may still be null
                                    // here.
                                    swipeResult.validity = DeviceApi.completeValidity(swipeResult.validity,swipeResult.track2);
                                }
                            }
                            // After a successful EMV read the reader stays running; checkResponse
                            // stops it.
                            needStopReader = false;
                        }else{
                            needStopReader = true;
                        }
                    }else{
                        needStopReader = true;
                    }

                    // These checks run for every sale result, including after the data read.
                    // REJECT or FAIL overrides error with FAIL; FALLBACK sets fallback and reads
                    // the stripe, whose status then replaces error.
                    if(saleResult.result.equals(PosConstants.TransactionResult.REJECT) || saleResult.result.equals(PosConstants.TransactionResult.FAIL)){
                        swipeResult.error = SwipeError.FAIL;
                    }else if(saleResult.result.equals(PosConstants.TransactionResult.FALLBACK)){
                        swipeResult.fallback = true;
                        readMagCard(magCard,swipeResult);
                    }
                    // The reader is stopped only when the chip session gave no EMV data.
                    if(needStopReader){
                        DeviceApi.stopReading();
                    }

                }
            }else if(errorInfo.type.equals(PosConstants.CardReadType.FORCEIC)){
                // The reader asked for a chip card, so forceIc is set, yet a stripe read still
                // follows and its status replaces the FORCEIC error set above.
                swipeResult.forceIc = true;
                readMagCard(magCard,swipeResult);
            }
        }

        // Logs milliseconds from card detection to the end of all reads.
        Log.w("MessageComm",String.format("StartCSwiper t=%d ",System.currentTimeMillis()-t));

        return swipeResult;
    }
}
