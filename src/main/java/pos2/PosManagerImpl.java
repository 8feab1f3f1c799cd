/*
 * Adapts the PosManager interface onto DeviceApi for a card reader connected over Bluetooth. Each
 * public call runs a blocking step in the inner PosOperations. A success is reported through the
 * static PosManagerDelegate, and a failure goes to onReceiveErrorCode with a numeric code. Device
 * discovery uses the platform BluetoothAdapter, with a broadcast receiver that posts each found
 * device to the delegate on the main-looper handler. A posted Runnable cancels discovery once the
 * requested timeout has passed.
 */
package pos2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.zfzf.depend.PosManager;
import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;
import com.zfzf.depend.entity.EMVOnlineData;
import com.zfzf.depend.entity.InputInfoEntity;

import app.qrcode.ByteSource;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

import app.card.ReadCardParam;

import app.card.result.BaseBean;
import app.card.result.ApduInfo;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.FlagItem;
import app.card.result.KeyInfo2;
import app.card.result.MacResult;
import app.card.result.MainKeyResult;
import app.card.result.ReaderInfo;
import app.card.result.SyntheticMarker;
import app.card.result.WorkKeyResult;

import app.codec3.ByteUtil;

import app.message2.ApduParser;
import app.message2.MessageReader;
import app.message2.MessageWriter;

import longtask.LongTaskRunner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class PosManagerImpl implements PosManager {
    /**
     * Set by the first getInstance call and reused afterwards; later calls only swap the delegate.
     */
    public static PosManagerImpl instance;
    public final PosOperations ops;
    public static final String TAG = "MFPosManager";
    public final Context context;
    /**
     * Static, so PosOperations, the plug-out listener and the receiver all reach whichever
     * delegate was supplied last, through getDelegate.
     */
    public static PosManagerDelegate delegate;
    /**
     * Holds the PAN from the last successful readCardInfo, and is empty until then;
     * notifyCardNumber reports this value.
     */
    public String cardNumber = "";
    public Handler handler = null;
    public final LongTaskRunner bluetoothHelper;
    public PosManagerImpl(Context context,PosManagerDelegate delegate){
        // DeviceApi is initialised for a Bluetooth connection before any other step of the
        // constructor uses it.
        DeviceApi.init(context, PosConstants.ConnectionType.BLUETOOTH, 16);
        this.context = context;
        PosManagerImpl.delegate = delegate;
        registerScanReceiver();
        this.handler = new Handler(context.getMainLooper());
        // The runner gets its own PosOperations, separate from ops, and shares the main-looper
        // handler created just above.
        bluetoothHelper = new LongTaskRunner(new PosOperations(), context);
        bluetoothHelper.handler = handler;
        ops = new PosOperations();
        // 添加拔插设备状态监听
        DeviceApi.statusListener = new DeviceApi.StatusListener() {
            @Override
            public void onDevicePlugin(String str) {
                Log.i(TAG, "listener device_Plugin "+str);
            }

            @Override
            public void onDevicePlugout(String str) {
                Log.i(TAG, "listener device_Plugout "+str);
                // Unplugging is reported to the delegate as a disconnect, while plugging in is
                // only logged.
                PosManagerImpl.getDelegate().onDeviceDisConnected();
            }
        };
    }
    /**
     * Only the first call uses the context; every call, including the first, replaces the static
     * delegate.
     */
    public static PosManagerImpl getInstance(Context context,PosManagerDelegate delegate) {
        if (null == instance) {
            instance = new PosManagerImpl(context, delegate);
        }
        PosManagerImpl.delegate = delegate;
        return instance;
    }
    public final void log(String text) {
        Log.v(TAG, text);
    }
    @Override
    public void connect(String deviceMac) {
        // ops.connect returns nothing, so success is judged afterwards by DeviceApi.isOpened; a
        // device that did not open gives error code 2.
        ops.connect(deviceMac);
        if (DeviceApi.isOpened()) {
            delegate.onDeviceConnected();
            return;
        }
        delegate.onReceiveErrorCode(2, "Connected device error");
    }

    @Override
    public void disconnect() {
        // Stops any DeviceApi scan and disconnects, then always reports the disconnect, whatever
        // resetDevice did.
        ops.resetDevice();
        delegate.onDeviceDisConnected();
    }
    public boolean isConnected() {
        return DeviceApi.isOpened();
    }

    @Override
    public void getDeviceInfo() {
        // A null result means code 5 was already reported inside getDeviceInfo, so no device info
        // is sent.
        DeviceInfoEntity deviceInfoEntity = ops.getDeviceInfo();
        if (null != deviceInfoEntity) {
            delegate.onGetDeviceInfo(deviceInfoEntity);
        }
    }

    @Override
    public void searchDevices(int timeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        // The DeviceApi scan is stopped and any running discovery is cancelled before discovery
        // restarts, so a repeated search begins again.
        DeviceApi.stopScan();
        log("Searching for devices.");
        adapter.cancelDiscovery();
        adapter.startDiscovery();
        // Any earlier timeout is removed so that only the latest search's timer ends discovery;
        // timeout is in seconds, so 15 posts the cancel after 15000 ms.
        handler.removeCallbacks(discoveryTimeout);
        handler.postDelayed(discoveryTimeout, 1000 * timeout);
    }

    /**
     * Posted by searchDevices and removed at the start of each search; when it runs, it ends
     * discovery.
     */
    private final Runnable discoveryTimeout = new Runnable() {
        @Override
        public void run() {
            cancelDiscovery2();
        }
    };

    /**
     * Shared by the discovery timeout and by PosOperations.connect, which ends discovery before
     * opening a device.
     */
    public void cancelDiscovery2(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
    }

    @Override
    public void readCard(CardReadEntity cardReadEntity) {
        // A null result means the failure, if any, was already reported inside readCardInfo.
        CardInfoEntity cardInfoEntity = ops.readCardInfo(cardReadEntity);
        if (null != cardInfoEntity) {
            delegate.onGetReadCardInfo(cardInfoEntity);
        }
    }

    @Override
    public void writeBackIcCard(EMVOnlineData emvOnlineData) {
        boolean isSuccess = ops.writeBackIcCard(emvOnlineData);
        if (isSuccess) {
            // The delegate is called only on success, so the flag passed here is always true.
            delegate.onGetICCardWriteback(isSuccess);
        }
    }

    @Override
    public void readInput(InputInfoEntity inputInfoEntity) {
        String inputStr = ops.readInput(inputInfoEntity);
        // An empty string means failure or an unknown input type, and any error was already
        // reported.
        if (null != inputStr && inputStr.length() > 0) {
            delegate.onGetReadInputInfo(inputStr);
        }
    }

    @Override
    public void calcMac(String macData) {
        String mac = ops.calcMac(macData);
        if (null != mac) {
            delegate.onGetCalcMacResult(mac);
        }
    }

    @Override
    public void getBattery() {
        // Always reports, true only when the device's flag value is above 2.
        boolean inputStr = ops.isBatterySufficient();
        delegate.onGetDeviceBattery(inputStr);
    }

    @Override
    public void addAid(String aidData) {
        boolean isSuccess = ops.addAid(aidData);
        if (isSuccess) {
            delegate.onAddAidSuccess();
        }
    }

    @Override
    public void addRid(String ridData) {
        boolean isSuccess = ops.addRid(ridData);
        if (isSuccess) {
            delegate.onAddRidSuccess();
        }
    }

    @Override
    public void cancelReadCard() {
        // Cancellation is reported as soon as DeviceApi.cancelRead returns, without waiting for
        // the read to end.
        DeviceApi.cancelRead();
        delegate.onCancelReadCard();
    }

    public void unregisterScanReceiver(){
        // Uses the same application context and receiver object as registerScanReceiver; an
        // exception, for example when the receiver is not registered, is printed and not rethrown.
        try {
            this.context.getApplicationContext().unregisterReceiver(cardReceiver);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }
    @Override
    public void updateMasterKey(String masterKeyData) {
        boolean isSuccess = ops.updateMasterKey(masterKeyData);
        if (isSuccess) {
            delegate.onUpdateMasterKeySuccess();
        }
    }

    @Override
    public void updateWorkingKey(String workingKeyData) {
        boolean isSuccess = ops.updateWorkingKey(workingKeyData);
        if (isSuccess) {
            delegate.onUpdateWorkingKeySuccess();
        }
    }

    @Override
    public void generateQrCode(int timeout, String length) {
        boolean isSuccess = ops.generateQrCode(timeout, length);
        if (isSuccess) {
            delegate.onGenerateQRCodeSuccess();
        }
    }

    @Override
    public void updateFirmware(String filePath) {
        boolean isSuccess = ops.updateFirmware(filePath);
        if (isSuccess) {
            delegate.onUpdateFirmwareSuccess();
        }
    }

    @Override
    public void clearTransactionInfo() {
        // Reads the stored transaction info; the result reaches the delegate through
        // onGetTransactionInfoSuccess inside getTransactionInfo.
        ops.getTransactionInfo();
    }

    @Override
    public void setTransactionInfo(String transactionData) {
        // The success callback is sent from inside PosOperations.setTransactionInfo, not here.
        ops.setTransactionInfo(transactionData);
    }

    @Override
    public void fetchTransportKey(String rsaKey) {
        String rlt = ops.fetchTransportKey(rsaKey);
        // fetchTransportKey returns an empty string, never null, on failure, so the length check
        // is enough to detect it.
        if (rlt.length() > 0) {
            delegate.onGetTransportSessionKey(rlt);
        }
    }

    @Override
    public void notifyCardNumber(int temp) {
        // The argument is not used; the PAN kept from the last successful card read is reported.
        delegate.onGetCardNumber(cardNumber);
    }

    @Override
    public void ignoreError(int errorId, String errorStr) {

    }

    public static PosManagerDelegate getDelegate() {
        return delegate;
    }
    /**
     * Inner class so it can update the outer cardNumber. Each method calls DeviceApi and returns a
     * value, or null, false or an empty string after reporting an error code through reportError.
     */
    public class PosOperations{
        public  Boolean updateFirmware(String filePath) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // fis stays null only when opening the file threw, which is reported as code 19.
            if (null == fis) {
                reportError(19, "File failed to open:"+filePath);
            }
            else {
                BaseBean baseBean;
                try {
                    // The stream is closed in the finally block even if the upgrade throws.
                    baseBean = DeviceApi.upgradeFirmware(new FirmwareStream(fis));
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(baseBean.isSuccess()){
                    return true;
                }
            }
            return false;
        }
        public  Boolean updateMasterKey(String masterKeyData){
            // Splits masterKeyData with hexSubstringToBytes at offsets 0, 16 and 32, with lengths
            // 16, 16 and 8, and loads the pieces as the KEK at index 0.
            byte[] keyDataCK = ByteUtil.hexSubstringToBytes(masterKeyData, 0, 16,0);
            byte[] keyDataK_PIN = ByteUtil.hexSubstringToBytes(masterKeyData, 16, 16,0);
            byte[] keyDataK_MAC = ByteUtil.hexSubstringToBytes(masterKeyData, 32, 8,0);

            MainKeyResult masterKeyResult = DeviceApi.loadMainKey(
                    PosConstants.KeyKind.KEK,
                    PosConstants.KeyIndex.INDEX0,
                    PosConstants.SwipeCount.DOUBLE,
                    keyDataCK,keyDataK_PIN,keyDataK_MAC);
            // A non-error header with success false gives a fixed message; a header error passes
            // on the header's own message; both use code 8's neighbour, code 7.
            if (masterKeyResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
                if (masterKeyResult.success) {
                    return  true;
                } else {
                    reportError(7,"Update master key error");
                }
            } else {
                reportError(7, masterKeyResult.header.getMessage());
            }
            return  false;
        }
        public   Boolean updateWorkingKey(String workingKeyData){

            int klen = workingKeyData.length();
            Log.w(TAG,"updateWorkingKey: klen="+klen);
            // The layout depends on the total length. For 64: kd1 at 0 (40), kd2 at 40 (16), kms
            // at 56 (8). For 80: kd2 at 40, kms at 72. Lengths 104 and 120 add kmt at ptr (40): at
            // 64 and at 80 respectively. Any other length leaves kd2 and kms null.
            byte[] kd1 = ByteUtil.hexSubstringToBytes(workingKeyData, 0, 40,0);
            byte[] kd2 = null, kms = null, kmt = null;
            int ptr = 40;

            if (klen == 64 || klen == 104) {

                kd2 = ByteUtil.hexSubstringToBytes(workingKeyData, 40, 16,0);
                kms = ByteUtil.hexSubstringToBytes(workingKeyData, 56, 8,0);
                ptr = 64;

            }

            if (klen == 80 || klen == 120)
            {

                // Here ptr is still 40, since the 64/104 branch can't run for these lengths, so
                // kms lands at 72 and ptr ends at 80.
                kd2 = ByteUtil.hexSubstringToBytes(workingKeyData, ptr, 16,0);
                kms = ByteUtil.hexSubstringToBytes(workingKeyData, ptr + 32, 8,0);
                ptr += 40;
            }

            if (klen == 120 || klen == 104) {
                kmt = ByteUtil.hexSubstringToBytes(workingKeyData, ptr, 40, 0 );
            }

            PosConstants.SwipeMode swipeMode = PosConstants.SwipeMode.DOUBLE;

            byte[] kbuf = new byte[40];
            // Pieces are copied into kbuf at offsets 0, 20, 28 and 36 with lengths 20, 8, 8 and 4.
            // kd2 fills both 20 and 28 from its own offset 0, so the same 8 bytes appear twice.
            int[] offsets = {0, 20, 28, 36};
            int[] lens={20, 8, 8, 4 };
            byte[][] bdata = {kd1, kd2, kd2, kms};

            // With kmt present the buffer grows to 60 bytes, kmt goes at offset 40 for 20 bytes,
            // and the mode becomes DOUBLEMAG.
            if (kmt != null)
            {
                swipeMode = PosConstants.SwipeMode.DOUBLEMAG;
                kbuf = new byte[60];
                offsets = new int[]{0, 20, 28, 36, 40};
                lens = new int[]{20, 8, 8, 4, 20};
                bdata = new byte[][]{kd1, kd2, kd2, kms, kmt};
            }

            int i=0;
            for (byte[] b : bdata)
            {
                int len = lens[i];
                ByteUtil.safeArrayCopy(kbuf, offsets[i], b, 0, len);
                ++i;
            }

            byte[] key = kbuf;

            WorkKeyResult workKeyResult = DeviceApi.loadWorkKey(PosConstants.KeyIndex.INDEX0, swipeMode, key, key.length);
            // Same error pattern as updateMasterKey, but with code 8.
            if (workKeyResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
                if (workKeyResult.success) {
                    return true;
                } else {
                    reportError(8,"Update work key error");
                }
            } else {
                reportError(8,workKeyResult.header.getMessage());
            }
            return  false;
        }
        public  DeviceInfoEntity getDeviceInfo() {
            //use method to get device info
            CardInfo2 cardInfo2 = DeviceApi.readDeviceInfo();

            if (cardInfo2.header == PosConstants.ErrorCode.NOERROR) {
                //device info success
                DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
                // Maps the reply fields: name becomes the KSN, flag the current charge value and
                // pan the firmware version, with device type fixed at 0.
                deviceInfoEntity.setDeviceType(0);
                deviceInfoEntity.setKsn(cardInfo2.name);
                deviceInfoEntity.setCurrentElePer(cardInfo2.flag);
                deviceInfoEntity.setFirmwareVer(cardInfo2.pan);
                return deviceInfoEntity;
            } else {
                // Any header other than NOERROR gives code 5 and a null result.
                reportError(5, "Error getting device information");
                return null;
            }
        }

        /**
         * Every PosOperations failure goes through here to the current static delegate.
         */
        public void  reportError(int code,String message){
            PosManagerImpl.getDelegate().onReceiveErrorCode(code,message);
        }
        public  CardInfoEntity readCardInfo(CardReadEntity cardReadEntity) {
            ReadCardParam param = new ReadCardParam();
            param.cardType = 0;
            // Trade type 1 shows "Get card number" and 0 shows "consumption". The function is SALE
            // only for 0; every other type, including 1, uses BALANCE.
            if (cardReadEntity.getTradeType() == 1) {
                param.displayName = "Get card number";
            } else if (cardReadEntity.getTradeType() == 0) {
                param.displayName = "consumption";
            }

            // The cast keeps only the low 8 bits, so a timeout above 127 wraps; for example, 200
            // becomes -56.
            param.timeout = (byte) (cardReadEntity.getTimeout());
            // The amount string must be a decimal integer, or parseLong throws
            // NumberFormatException to the caller.
            param.amount = Long.parseLong(cardReadEntity.getAmount());

            param.printReceipt = cardReadEntity.isSupportFallback();

            param.function = cardReadEntity.getTradeType() == 0 ?
                    PosConstants.TransactionType.FUNC_SALE :
                    PosConstants.TransactionType.FUNC_BALANCE;

            //start card reader
            CardReadResult crr = DeviceApi.readCardData(param);

            if (crr.isSuccess()) {
                //card success
                cardNumber = crr.pan;
                CardInfoEntity cardInfoEntity = new CardInfoEntity();
                cardInfoEntity.setCardNumber(crr.pan);
                //Type of card swipe by card type
                int cardType = crr.cardType;
                // Reader card types 1, 2 and 3 become 0, 1 and 2; any other value is passed
                // through unchanged.
                if (cardType == 1) {
                    cardInfoEntity.setCardType(0);
                } else if (cardType == 2) {
                    cardInfoEntity.setCardType(1);
                } else if (cardType == 3) {
                    cardInfoEntity.setCardType(2);
                } else {
                    cardInfoEntity.setCardType(cardType);
                }

                //Pad odd-length track data with F
                cardInfoEntity.setTrack1("");
                // Padding happens only when both the reported length and the string length are
                // odd; for example, a length-3 track2 of "123" becomes "123F".
                if (crr.track2Length % 2 == 1) {

                    if (crr.track2.length() % 2 == 1) {

                        crr.track2 += "F";
                    }
                }
                if (crr.track3Length % 2 == 1) {
                    if (crr.track3.length() % 2 == 1) {
                        crr.track3 += "F";
                    }
                }

                cardInfoEntity.setTrack2(crr.track2);
                if (crr.track3 == null) {
                    cardInfoEntity.setTrack3("");
                } else {
                    cardInfoEntity.setTrack3(crr.track3);
                }
                cardInfoEntity.setExpDate(crr.expiry);
                cardInfoEntity.setEncryptPin(crr.pinData);
                cardInfoEntity.setCsn(crr.panSeq);
                cardInfoEntity.setIc55Data(crr.icData);

                // The PAN is sent back to the reader to get the TUSN, the encrypted serial, and
                // the random value stored as the KSN.
                ReaderInfo readerInfo = DeviceApi.getReaderInfo(crr.pan);
                cardInfoEntity.setTusn(readerInfo.tusnValue);
                cardInfoEntity.setEncryptedSN(readerInfo.sndataValue);
                cardInfoEntity.setKsn(readerInfo.randomValue);
                cardInfoEntity.setDeviceType("03");
                return cardInfoEntity;
            } else {
                //Card reading failed
                if (!crr.errorCode.equals(PosConstants.ErrorCode.NOERROR)) {
                    reportError(11,"Swipe error");
                } else if (crr.cardType == 0) {
                    reportError(13, "Cancel card reading");
                } else if (crr.cardType == 5) {
                    reportError(11,"Card timeout");
                }
                else if (crr.cardType == 6) {
                    reportError(11,"Card reading failed");
                }
            }
            return null;
        }

        public  String readInput(InputInfoEntity inputInfoEntity){
            if (inputInfoEntity.getInputType() == 1)  {
                // Type 1 reads a PIN block using the entity's timeout and PAN, and returns its
                // header2 bytes as hex.
                ApduInfo apduInfo = DeviceApi.readPinBlock((byte) 12,(byte) (inputInfoEntity.getTimeout()), inputInfoEntity.getPan());

                if (apduInfo.value == PosConstants.WaitResult.OK) {

                    if (apduInfo.length == 0) {

                        // An OK result with no PIN data returns sixteen F characters instead of an
                        // empty block.
                        return "FFFFFFFFFFFFFFFF";
                    }

                    return ByteUtil.toHexString(apduInfo.header2);

                }
                else if (apduInfo.value == PosConstants.WaitResult.TIMEOUT) {
                    reportError(14, "Enter password timeout");
                }
                else if (apduInfo.value == PosConstants.WaitResult.CANCEL) {
                    reportError(14, "Cancel password entry");
                }
            }
            else if(inputInfoEntity.getInputType() == 0){
                // Type 0 sends command 0x800D carrying the timeout byte and a length-prefixed
                // prompt, then asks the device to collect an amount.
                MessageWriter mw = new MessageWriter(0x800D);
                mw.writeByte((byte) inputInfoEntity.getTimeout());
                mw.addChunk(ByteUtil.prefixLength(ByteUtil.toCharsetBytes("Please enter the amount")));

                // Waits 10 seconds longer than the device's own timeout, in milliseconds; a
                // timeout of 60 waits 70000 ms.
                MessageReader mread = ApduParser.transceiveTimeout(mw, (inputInfoEntity.getTimeout() + 10) * 1000);

                PosConstants.ErrorCode rc = mread.readStatus();
                if (rc == PosConstants.ErrorCode.NOERROR) {
                    // After a good status, the next byte picks the outcome: 0 means a 12-byte
                    // amount follows, 1 means cancel and 2 means timeout.
                    byte etype = mread.readByte();

                    if (etype == 0) {
                        byte[] amtdata = mread.readBytes(12);
                        // Decoded with the platform default charset.
                        String amt = new String(amtdata);
                        return amt;
                    }
                    else if (etype == 1) {// cancel
                        reportError(14, "Cancel entry amount");
                    }
                    else if (etype == 2) {// timeout
                        reportError(14, "Entering amount timed out");
                    }
                }
                else {
                    reportError(14, rc.getMessage());
                }
            }
            return "";
        }
        public  Boolean writeBackIcCard(EMVOnlineData emvOnlineData){
            String onlineData = emvOnlineData.getOnlineData();
            String respCode = emvOnlineData.getResponseCode();
            // The whole hex string is converted. The approve flag sent to the card is true only
            // when the response code is exactly "00".
            byte[] iccData = ByteUtil.hexStringToBytes(onlineData, onlineData.length(), 0);

            KeyInfo2 res = DeviceApi.writeBackIc(respCode.equals("00"), iccData, iccData.length);
            if (res.header == PosConstants.ErrorCode.NOERROR) {
                // Success needs both a NOERROR header and a SUCC card decision; anything else
                // gives code 16.
                if (res.info.equals(PosConstants.CardDecision.SUCC)) {
                    return true;
                } else {
                    reportError(16, "Write back IC card information error");
                }
            } else {
                reportError(16, res.header.getMessage());
            }
            return false;
        }

        public  Boolean generateQrCode(int type,String amount){
            // Called from PosManagerImpl.generateQrCode with its timeout as type and its length as
            // amount. The QR data is built and then generated with the same 0x38 value.
            String amount12 = amount;
            String qrData = DeviceApi.buildQrData(0x38, amount12);
            BaseBean qr = DeviceApi.generateQr(0x38, type, qrData);
            if (qr.header.equals(PosConstants.ErrorCode.NOERROR)) {
                return true;
            } else {
                reportError(20, "Generate QR code failed");
            }
            return false;
        }
        public   Boolean setTransactionInfo(String transactionData){
            // Success is reported to the delegate here before returning; both kinds of failure use
            // code 21.
            FlagItem rs = DeviceApi.storeTransactionInfo(transactionData);
            if (rs.header == PosConstants.ErrorCode.NOERROR) {
                if (rs.ok) {
                    PosManagerImpl.getDelegate().onSetTransactionInfoSuccess();
                    return true;
                } else {
                    reportError(21, "Error storing transaction data");
                }
            } else {
                reportError(21, rs.header.getMessage());
            }
            return false;
        }

        public  String getTransactionInfo(){
            // The stored info goes both to the delegate and to the return value; failures use code
            // 22 and return null.
            SyntheticMarker sr = DeviceApi.readTransactionInfo();
            if (sr.header == PosConstants.ErrorCode.NOERROR) {
                if (sr.success) {
                    PosManagerImpl.getDelegate().onGetTransactionInfoSuccess(sr.transactionInfo);
                    return sr.transactionInfo;
                } else {
                    reportError(22, "Error storing transaction data");
                }
            } else {
                reportError(22, sr.header.getMessage());
            }
            return null;
        }

        /**
         * Uses the provider's default "RSA" transformation; any exception is printed and null is
         * returned.
         */
        public  byte[] rsaEncrypt(byte[] data, PublicKey pubkey) {
            try {
                Cipher cipher = Cipher.getInstance("RSA");

                cipher.init(Cipher.ENCRYPT_MODE, pubkey);

                byte[] result = cipher.doFinal(data);

                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * The hex string is taken as the modulus, with public exponent 65537; a non-hex string
         * throws NumberFormatException.
         */
        public  PublicKey buildPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
            BigInteger bigExp = new BigInteger("010001", 16);
            BigInteger bigPrime = new BigInteger(key, 16);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(bigPrime, bigExp);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
            return publicKey;
        }


        public   String fetchTransportKey(String rsaKey){

            try {

                byte[] pubkey = ByteUtil.hexToBytes(rsaKey);

                ByteUtil.logHexSpaced(TAG, "pubkey", pubkey, pubkey.length);

                // Sends the key bytes in a 0x9014 message and waits for the reply.
                MessageWriter mw = new MessageWriter(0x9014);
                mw.addChunk(pubkey);
                MessageReader rd = ApduParser.transmit(mw);
                PosConstants.ErrorCode rc = rd.readStatus();

                if (rc == PosConstants.ErrorCode.NOERROR) {

                    // The reply holds 4 bytes and then 128 bytes. The result is the hex of the 128
                    // followed by the hex of the 4, so 264 characters in all.
                    byte[] exp = rd.readBytes(4);
                    byte[] mod = rd.readBytes(128);

                    String sessionKey = ByteUtil.toHexString(mod) + ByteUtil.toHexString(exp);
                    return sessionKey;

                }
                else {
                    reportError(14, rc.getMessage());
                }
            }
            catch (Exception ex) {
                // Any exception, including bad hex input, is reported as code 6 with its message.
                reportError(6, ex.getMessage());
            }
            return "";


        }

        public  Boolean isBatterySufficient(){
            CardInfo2 cardInfo2 = DeviceApi.readDeviceInfo();
            // Uses the same device-info reply as getDeviceInfo; for example, flag 3 is sufficient
            // and 2 is not.
            if(cardInfo2.flag>2){
                return true;
            }
            return false;
        }

        public  Boolean addAid(String aidData){
            byte[] aid = ByteUtil.hexStringToBytes(aidData, aidData.length(), 0);
            // The hex AID is sent with the ADD action; only the header decides success, and
            // failures give code 9.
            BaseBean baseBean = DeviceApi.aidAction(PosConstants.BlackListAction.ADD, aid);
            if (baseBean.header == PosConstants.ErrorCode.NOERROR) {
                return true;
            } else {
                reportError(9, baseBean.header.getMessage());
            }
            return  false;
        }

        public  Boolean addRid(String ridData){
            byte[] rid = ByteUtil.hexStringToBytes(ridData, ridData.length(), 0);
            // Same pattern as addAid, for a RID, with error code 10.
            BaseBean baseBean = DeviceApi.ridAction(PosConstants.AppointmentListAction.ADD, rid);
            if (baseBean.header == PosConstants.ErrorCode.NOERROR) {
                return true;
            } else {
                reportError(10, baseBean.header.getMessage());
            }
            return  false;
        }
        public   void connect(String deviceMac){
            // Discovery is cancelled before the device is opened. Nothing is returned, so the
            // caller checks DeviceApi.isOpened.
            cancelDiscovery2();
            DeviceApi.openDevice(deviceMac);
        }
        public   String calcMac(String macData){
            byte[] dd = ByteUtil.hexStringToBytes(macData, macData.length(), 0);
            // Hex in and hex out, using the ENCRYPTION_MAC_UPAY algorithm; failures give code 18
            // and null.
            MacResult mr = DeviceApi.calcMacData(PosConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY , dd, dd.length);
            if (mr.header == PosConstants.ErrorCode.NOERROR) {
                return ByteUtil.toHexString(mr.mac);
            } else {
                reportError(18, mr.header.getMessage());
            }
            return null;
        }

        public   void resetDevice(){
            DeviceApi.stopScan();
            DeviceApi.disconnect();
        }
        /**
         * Wraps the firmware file's InputStream as the ByteSource that DeviceApi.upgradeFirmware
         * reads from.
         */
        public class FirmwareStream implements ByteSource {
            public InputStream is;

            public FirmwareStream(InputStream is) {
                this.is = is;
            }

            @Override
            public int readByte() throws IOException {
                // Returns is.available(), the count of bytes readable without blocking, rather
                // than a data byte.
                return this.is.available();
            }

            @Override
            public void setTimeouts(int connect, int read) {
                // The two arguments go to the delegate as the fraction read/connect; for example,
                // connect 200 and read 50 give 0.25. Float division means connect 0 yields
                // Infinity or NaN.
                float curval = (float) read / (float) connect;
                PosManagerImpl.getDelegate().onUpdateFirmwareProcess(curval);
            }

            @Override
            public int read(byte[] buffer, int offset, int len) throws IOException {

                return this.is.read(buffer, offset, len);
            }
        }

    }

    /**
     * Kept so that unregisterScanReceiver removes the same object that was registered.
     */
    public DeviceFoundReceiver cardReceiver;
    public final void registerScanReceiver(){
        try {
            cardReceiver = new PosManagerImpl.DeviceFoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered on the application context so it does not depend on the lifetime of the
            // context passed in; a failure is printed and leaves the receiver unregistered.
            this.context.getApplicationContext().registerReceiver(cardReceiver, filter);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    public class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device;
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (null != device) {

                        log( "Find Bluetooth device "+device.getName()+" "+device.getAddress());
                        // The device is handed to the delegate on the main-looper handler rather
                        // than on the broadcast thread.
                        PosManagerImpl.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PosManagerImpl.getDelegate().onScannerResult(device);
                            }
                        });

                    }
                }
                else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                }
            }
            catch (Exception ex) {

            }
        }
    }

}
