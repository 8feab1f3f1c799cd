package lefu.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import app.codec3.ByteCodec;
import app.codec3.ByteUtil;
import config3.DeviceParam;
import app.qrcode.DeviceApi;
import app.qrcode.ByteBuffer2;
import app.qrcode.PosConstants.AppointmentListAction;
import app.qrcode.PosConstants.BlackListAction;
import app.qrcode.PosConstants.CardReadType;
import app.qrcode.PosConstants.ConnectionType;
import app.qrcode.PosConstants.ErrorCode;
import app.qrcode.PosConstants.PartialMode;
import app.qrcode.PosConstants.AccessPolicy;
import app.qrcode.PosConstants.KeyIndex;
import app.qrcode.PosConstants.KeyKind;
import app.qrcode.PosConstants.MacAlgorithm;
import app.qrcode.PosConstants.MaskMode;
import app.qrcode.PosConstants.CardMedium;
import app.qrcode.PosConstants.TransactionResult;
import app.qrcode.PosConstants.SwipeCount;
import app.qrcode.PosConstants.SwipeMode;
import app.qrcode.PosConstants.TrackFormat;
import app.qrcode.PosConstants.TransactionType;
import app.qrcode.PosConstants.WaitResult;
import app.qrcode.PosConstants.YesNo;
import app.message2.ApduParser;
import mpos.DeviceParamHelper;
import app.card.result.ApduInfo;
import app.card.result.BaseBean;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult2;
import app.card.result.EmvDataResult;
import app.card.result.ErrorInfo;
import app.card.result.FlagItem;
import app.card.result.MacResult;
import app.card.result.NameItem;
import app.card.result.SaleResult;
import app.card.result.RawData;
import app.card.result.WorkKeyResult;

public class CardReaderApi {
    
    public Context context;
    public DisplayController scanCallback = null;
    public boolean cancelled = false;
    public static String TAG = "PosReader";
    public String lastResult = "";
    public ScanReceiver receiver;

    public static DisplayController getScanCallback(CardReaderApi obj) {
        return obj.scanCallback;
    }
    
    public class ScanReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            try {
                String action = intent.getAction();
                if(BluetoothDevice.ACTION_FOUND.equals(action)){ // device is found
                	
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(device != null){
                        Log.v(TAG, "Name : " + device.getName() + " Address: " + device.getAddress());
                        DeviceInfo item = new DeviceInfo();
                        item.transport = ConnectionType.BLUETOOTH;
                        item.serial = device.getAddress();
                        item.model = device.getName();
                        if(scanCallback!=null)scanCallback.showDevice(item);
                        logInfo("Found Bluetooth device" + device.getName());
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                }
            } catch (Exception e) {
             
            }
        }
    };

    /**
     * The constructor of the controller
     * @param context The application context
     */
    public CardReaderApi(Context context) {
        this.context = context;
        DeviceApi.initialize(context, ConnectionType.BLUETOOTH);
        registerReceiver2(context);
    }

    public void registerReceiver2(Context context) {
        
        try {
            ScanReceiver scanReceiver = new ScanReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);// register ACTION_FOUND Receiver
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.getApplicationContext().registerReceiver(scanReceiver, intentFilter);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Connects to the device
     * @param channel The transport mode of new device
     * @param deviceInfo The connection paramters of new device
     * @param callback The callback procedure when function completes
     */
    public void connectDevice(WorkMode channel, DeviceInfo deviceInfo, ExitListener callback){
    	logInfo("Connecting device...");
    	DeviceApi.connectAddress(deviceInfo.getSerial());
    	if(DeviceApi.isConnected()){
    		callback.onExit();
    	}
    	else {
    		callback.onError(ErrorCode.CONNFAIL.ordinal(), ErrorCode.CONNFAIL.getMessage());	
    	}
    }
    
    /**
     * Connects to the device
     * @param deviceInfo The connection paramters of new device
     * @param callback The callback procedure when function completes
     */
    public void connectDuplex(DeviceInfo deviceInfo, ExitListener callback){
        connectDevice(WorkMode.MODE_DUPLEX, deviceInfo, callback);
    }

    /**
     * Checks whether the device is connected
     * @return True if the device connected, False otherwise
     */
    public boolean isDeviceReady(){
        return DeviceApi.isConnected();
    }
    
    /**
     * Starts searching for new devices. Found bluetooth devices are reported to the callback
     * @param callback The callback procedure when function completes
     * @param filter Not used
     * @param btSearch Whether to search for bluetooth devices
     * @param duration The duration to search
     */
    public void searchDevices(DisplayController callback, boolean filter, boolean btSearch, long duration){
    	long startTime;
        cancelled = false;
    	scanCallback = callback;
    	ApduParser.setScanEnabled(false);
    	
    	if(btSearch) {
    	    
	    	DeviceApi.initialize(context, ConnectionType.BLUETOOTH);		// Scan for bluetooth
	    	
	    	BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if(!ba.isEnabled() )
            {
                ba.enable();
            }
	        logInfo("Searching for devices...");
	        // enable() turns the adapter on later; discovery fails until it is on
	        boolean discovering = ba.startDiscovery();
	
	        startTime = System.currentTimeMillis();
	        // Wait for all results
	        while((System.currentTimeMillis() - startTime < duration) && !ApduParser.stopRequested) {
	        	if(!discovering) {
	        		discovering = ba.startDiscovery();
	        	}
	        	ByteUtil.sleepQuietly(500L);
	        } 
	        ba.cancelDiscovery();
    	}
    	
    	callback.clearDisplay();
    }
    
    public void stopScan(FinishListener callback){
    	
    }

    /**
     * Aborts current operation
     */
    public void releaseDevice(){
    	DeviceApi.abortOperations();
    }

    /**
     * Aborts current operation
     */
    public void shutdownDevice(){
    	DeviceApi.abortOperations();
    }

    /**
     * Aborts current operation
     */
    public void closeSession(){
    	DeviceApi.abortOperations();
    }
    
    public void setTimeout(int seconds, ResultListener callback){
    	
    }
    
    public void setTransportMode(byte mode, ResponseListener callback){
    	
    }
    
    public void setLanguage(int type, MessageListener callback){
    	
    }
    
    public void queryDeviceInfo(DeviceQueryListener callback){
    	
    }
    
    public void setDisplayText(PinListener callback){
    	
    }
    
    public void setSleepMode(int mode, CloseListener callback){
    	
    }
    
    public void setPrinter(ProgressListener callback){
    	
    }
    
    /**
     * Reads a data block from the card
     * @param value The transaction information holding the auth code
     * @param callback The callback procedure when function completes
     */
    public void readBlock(TransactionInfo value, DataListener callback){
    	ApduInfo api = DeviceApi.sendCommand((byte) 6, (byte) 60, value.authCode);
        if(api.header.equals(ErrorCode.NOERROR))
        {
            if(api.value.equals(WaitResult.OK))
                callback.onData(api.header2);
            else
                reportError(callback, api.value.name());
        }
        else
            callback.onError(api.header.ordinal(), api.header.getMessage());

    }
    
    public void verifyConnection(VerifyListener callback){
    	
    }
    
    public void queryRid(AllowListener callback){
    	
    }
   
    /**
     * Adds an entry to the device black list
     * @param keyFile The entry data
     * @param callback The callback procedure when function completes
     */
    public void addAid(byte[] keyFile, ValidateListener callback){
    	BaseBean error = DeviceApi.aidAction(BlackListAction.ADD, keyFile);
    	if(error.header.equals(ErrorCode.NOERROR)){
    		callback.onValidate();
    	} else {
    		callback.onError(error.header.ordinal(), error.header.getMessage());
    	}
    }

    /**
     * Clears the device black list
     * @param callback The callback procedure when function completes
     */
    public void clearKeys(ClearListener callback){
    	BaseBean error = DeviceApi.aidAction(BlackListAction.CLEAR, null);
    	if(error.header.equals(ErrorCode.NOERROR)){
    		callback.onClear();
    	} else {
    		callback.onError(error.header.ordinal(), error.header.getMessage());
    	}
    }

    public void setAmountLimit(int curIndex, int seconds, WakeListener callback){
    	
    }
    
    public void stopReading(InterveneListener callback){
    	
    }
    
    public void setDebugConfig(String config, ReadyListener callback){
    	
    }
    
    public void loadOptions(byte[] config, CompletionCallback callback){
    	
    }
    
    public void initSession(String config, byte config2, TimeoutListener2 callback){
    	
    }

    public void setMacData(byte index, byte[] config, ByteListener callback){
    	
    }
    
    /**
     * Asks the device for a PIN block entered on its keypad
     * @param pin The input sent to the device
     * @param callback The callback procedure when function completes
     */
    public void getEncPinBlockInput(String pin,SignListener callback){
    	Log.w(TAG, "MfgetEncPinblock_Input length=" + (pin == null ? 0 : pin.length()));
    	ApduInfo apdu = DeviceApi.sendCommand((byte) 12, (byte) 60, pin);
    	if (apdu.header.equals(ErrorCode.NOERROR)){
    		if (apdu.value == WaitResult.OK){
        		if (apdu.length == 0)
        		{
        			callback.onSign( null );
        		}
        		else
        		{
        			callback.onSign(apdu.header2);
        		}
    		}
    		else{
    			callback.onError(99, "User canceled");
    		}
    	}
    	else{
    		callback.onError(apdu.header.ordinal(), apdu.header.getMessage());
    	}
    }
    
    public void readCardInfo(CardInfoMode mode, ReadyListener2 callback){
    	
    }
    
    /**
     * Runs the PBOC flow on the card and collects the IC card data
     * @param transaction The amounts, transaction type and online flag
     * @param detailsListener Receives track 2, expiry date and PAN serial of the card
     * @param callback The callback procedure when function completes
     */
    public void startPboc(EmvTransaction transaction, CardDetailsListener detailsListener, PbocListener callback){
    	long amount = Long.parseLong(transaction.amount);
    	long otherAmount = Long.parseLong(transaction.otherAmount);
    	TransactionType transType = TransactionType.FUNC_SALE;
    	byte type = transaction.transType;
    	if (type != 0) {
    		if (type != 32) {
    			if (type == 48) {
    				transType = TransactionType.FUNC_BALANCE;
    			}
    		} else {
    			transType = TransactionType.FUNC_VOID_SALE;
    		}
    	}
    	AccessPolicy forbidMode = AccessPolicy.FORBIT;
    	PartialMode flowType = PartialMode.FULL;
    	YesNo online = transaction.online ? YesNo.YES : YesNo.NO;
    	logInfo("Process PBOC...");
    	SaleResult pbocResult = DeviceApi.sale(amount, otherAmount, transType, forbidMode, flowType, online);
    	if (pbocResult.header.equals(ErrorCode.NOERROR)) {
    		if (!pbocResult.result.equals(TransactionResult.SUCC) && !pbocResult.result.equals(TransactionResult.ONLINE) && !pbocResult.result.equals(TransactionResult.ACCEPT)) {
    			callback.onError(ErrorCode.OTHERERR.ordinal(), pbocResult.result.name());
    			return;
    		}
    		logInfo("Get emv data...");
    		EmvDataResult emvResult = DeviceApi.readEmvData(transType, true);
    		if (emvResult.header.equals(ErrorCode.NOERROR)) {
    			IcCardData icCardData = new IcCardData();
    			lastResult = emvResult.pan;
    			Log.w(TAG, "MfstartPBOC pan length=" + (lastResult == null ? 0 : lastResult.length()));
    			Vector<ByteBuffer2> tags = new Vector<>();
    			byte[] data = emvResult.icData;
    			ByteUtil.parseTlvList(tags, data, data.length);
    			Iterator<ByteBuffer2> iterator = tags.iterator();
    			byte[] iccData;
    			while (true) {
    				if (!iterator.hasNext()) {
    					// tag 9F34 not present: append six extra bytes
    					Log.w(TAG, "MfstartPBOC: not find 9F34 add 3F 00 00");
    					int length = emvResult.icDataLength;
    					iccData = new byte[length + 6];
    					ByteUtil.copyBytesAt(iccData, 0, emvResult.icData, 0, length);
    					byte[] extra = ByteUtil.hexStringToBytes("9F34033F0000", 12, 0);
    					ByteUtil.copyBytesAt(iccData, emvResult.icDataLength, extra, 0, 6);
    					break;
    				}
    				if (iterator.next().matches(new byte[]{(byte) 0x9F, 0x34})) {
    					int length = emvResult.icDataLength;
    					iccData = new byte[length];
    					ByteUtil.copyBytesAt(iccData, 0, emvResult.icData, 0, length);
    					break;
    				}
    			}
    			ByteUtil.logHexSpaced(TAG, "setICCardData", iccData, iccData.length);
    			icCardData.data = iccData;
    			CardDetails details = new CardDetails(0);
    			details.expireDate = emvResult.expireDate;
    			details.track2 = emvResult.track2;
    			details.panSerial = emvResult.panSerial;
    			Log.w(TAG, "MfstartPBOC emvresult.getExpireData length=" + (details.expireDate == null ? 0 : details.expireDate.length()));
    			Log.w(TAG, "MfstartPBOC emvresult.getTrack2 length=" + (details.track2 == null ? 0 : details.track2.length()));
    			Log.w(TAG, "MfstartPBOC emvresult.getPanSerial=" + details.panSerial);
    			detailsListener.onCardDetails(details);
    			callback.onIcCardData(icCardData);
    			return;
    		}
    		callback.onError(emvResult.header.ordinal(), emvResult.header.getMessage());
    		return;
    	}
    	callback.onError(pbocResult.header.ordinal(), pbocResult.header.getMessage());
    }
    
    /**
     * Waits until a card is inserted, swiped or tapped
     * @param mode The accepted card types
     * @param pan The amount
     * @param balance The text passed to the device
     * @param ZJ The timeout passed to the device
     * @param callback The callback procedure when function completes
     */
    public void waitForCard(CardReadMode mode, String pan, String balance, int ZJ, ResultListener2 callback){

    	CardMedium mediumType = CardMedium.COMBINED;
    	if(mode == CardReadMode.MAGNETIC_IC_CARD) mediumType = CardMedium.MAG_IC_RFID;
    	else if(mode == CardReadMode.MAGNETIC_CARD) mediumType = CardMedium.MAGCARD;
    	else if(mode == CardReadMode.IC_CARD) mediumType = CardMedium.IC_RFID;
    	
    	long amount = Long.parseLong(pan);
    	logInfo("Waiting for insert or swipe card ...");
        DeviceApi.clearInputBuffer();
    	ErrorInfo result = DeviceApi.waitForCard(balance, amount, ZJ, mediumType, "");
    	if(result.header.equals(ErrorCode.NOERROR)){
    		if(result.type.equals(CardReadType.ICCARD)){
    			callback.onResult(CardType.IC_CARD);
    		}
    		else if(result.type.equals(CardReadType.RFID)){
    			callback.onResult(CardType.RF_CARD);
    		}
    		else if(result.type.equals(CardReadType.MAGCARD)){
    			callback.onResult(CardType.MAGNETIC_CARD);
    		}
    		else {
    			callback.onError(ErrorCode.OTHERERR.ordinal(), result.type.getDescription());
    		}
    	}
    	else {
    		callback.onError(result.header.ordinal(), result.header.getMessage());
    	}
    }
    
    public void setUpReader(KeyInfo2 keyInfo, ActionListener callback){
    	
    }
    
    /**
     * Checks the mac key on the device
     * @param keyIndex The index of the key
     * @param value The key data followed by its check value
     * @param callback The callback procedure when function completes
     */
    public void installMacKey(Byte keyIndex, byte[] value, TimeoutListener callback){
    	FlagItem result = DeviceApi.verifyMacKey(
    			KeyIndex.values()[keyIndex], SwipeMode.DOUBLE, (byte)2,
    			ByteUtil.subBytes(value, 0, 8), ByteUtil.subBytes(value, 8, 8),
    			ByteUtil.subBytes(value, 16, 4)
    	);
		if(result.header.equals(ErrorCode.NOERROR)){
			if(result.ok) callback.onTimeout();
			else {
				reportError(callback, "MAC key check failed");
			}
		} else {
			callback.onError(result.header.ordinal(), result.header.getMessage());
		}
    }
    
    /**
     * Checks the pin key on the device
     * @param keyIndex The index of the key
     * @param value The key data followed by its check value
     * @param callback The callback procedure when function completes
     */
    public void installPinKey(Byte keyIndex, byte[] value, StopListener callback){
    	FlagItem result = DeviceApi.verifyMacKey(
    			KeyIndex.values()[keyIndex], SwipeMode.DOUBLE, (byte)1,
    			ByteUtil.subBytes(value, 0, 8), ByteUtil.subBytes(value, 8, 8),
    			ByteUtil.subBytes(value, 16, 4)
    	);
		if(result.header.equals(ErrorCode.NOERROR)){
			if(result.ok) callback.onStop();
			else {
				reportError(callback, "PIN key verification failed");
			}
		} else {
			callback.onError(result.header.ordinal(), result.header.getMessage());
		}
    }
    
    /**
     * Checks the track key on the device
     * @param keyIndex The index of the key
     * @param value The key data followed by its check value
     * @param callback The callback procedure when function completes
     */
    public void installTrackKey(Byte keyIndex, byte[] value, StartListener callback){
    	FlagItem result = DeviceApi.verifyMacKey(
    			KeyIndex.values()[keyIndex], SwipeMode.DOUBLE, (byte)3,
    			ByteUtil.subBytes(value, 0, 8), ByteUtil.subBytes(value, 8, 8),
    			ByteUtil.subBytes(value, 16, 4)
    	);
		if(result.header.equals(ErrorCode.NOERROR)){
			if(result.ok) callback.onStart();
			else {
				reportError(callback, "Track key check failed");
			}
		} else {
			callback.onError(result.header.ordinal(), result.header.getMessage());
		}
    }
    
    /**
     * Checks the master key on the device, always at index 0
     * @param keyIndex Not used
     * @param keyValue The key data followed by its check value
     * @param callback The callback procedure when function completes
     */
    public void installMasterKey(Byte keyIndex, byte[] keyValue, OpenListener callback){
    	byte[] key1 = new byte[8];
    	byte[] key2 = new byte[8];
    	byte[] checkValue = new byte[4];
    	ByteUtil.copyBytesAt(key1, 0, keyValue, 0, 8);
    	ByteUtil.copyBytesAt(key2, 0, keyValue, 8, 8);
    	ByteUtil.copyBytesAt(checkValue, 0, keyValue, 16, 4);
    	FlagItem result = DeviceApi.verifyKeyKek(KeyKind.KEK, KeyIndex.INDEX0, SwipeCount.DOUBLE, key1, key2, checkValue);
		if(result.header.equals(ErrorCode.NOERROR)){
			if(result.ok) callback.onOpen();
			else {
				reportError(callback, "Master key verification failed");
			}
		} else {
			callback.onError(result.header.ordinal(), result.header.getMessage());
		}
    }
    
    /**
     * Load the public key file into device
     * @param callback The callback procedure when function completes
     */
    public void addPublicKey(byte[] keyFile, LoginListener callback){
    	BaseBean error = DeviceApi.ridAction(AppointmentListAction.ADD, keyFile);
    	if(error.header.equals(ErrorCode.NOERROR)){
    		callback.onLogin();
    	} else {
    		callback.onError(error.header.ordinal(), error.header.getMessage());
    	}
    }

    /**
     * Clears the loaded public keys
     * @param callback The callback procedure when function completes
     */
    public void clearCardData(HeartbeatListener callback){
    	BaseBean error = DeviceApi.ridAction(AppointmentListAction.CLEAR, null);
    	if(error.header.equals(ErrorCode.NOERROR)){
    		callback.onHeartbeat();
    	} else {
    		callback.onError(error.header.ordinal(), error.header.getMessage());
    	}
    }

    /**
     * Computes a UCB mac
     * @param keyValue The data to compute the mac over
     * @param callback The callback procedure when function completes
     */
    public void readUcb(byte[] keyValue, DataListener2 callback){
    	MacResult result = DeviceApi.computeMac(MacAlgorithm.UCB, keyValue, keyValue.length);
    	if(result.header.equals(ErrorCode.NOERROR)){
    		callback.onData(result.mac);
    	} else {
    		callback.onError(result.header.ordinal(), result.header.getMessage());
    	}
    }
    
    public void setDisplayItems(int hold, ArrayList<PrinterJob> info, int mode, CancelListener2 callback){
    	
    }
    
    /**
     * Get battery level when idling or dealing
     * @param callback The callback procedure when function completes
     */
    public void getBatteryLevel(BatteryListener callback){
    	CardInfo2 cardInfo = DeviceApi.readCardInfo();
    	if (cardInfo.header.equals(ErrorCode.NOERROR)){
    		BatteryLevel level;
    		switch(cardInfo.flag)
    		{
    		case 0:
    			level = BatteryLevel.BAD_BATTERY;
    			break;
    		case 1:
    			level = BatteryLevel.NEED_CHARGE;
    			break;
    		case 2:
    			level = BatteryLevel.NORMAL_BATTERY;
    			break;
    		case 3:
    			level = BatteryLevel.HIGH_BATTERY;
    			break;
    		case 4:
    			level = BatteryLevel.FULL_BATTERY;
    			break;
    		case 5:
    			level = BatteryLevel.HIGH_BATTERY;
    			break;
    		default:
    			level = null;
    		} 
    		callback.onBatteryLevel(level);
    	} else {
    		callback.onError(cardInfo.header.ordinal(), cardInfo.header.getMessage());
    	}
    }
    
    /**
     * Returns the batch and flow number (mode 0) or the device serial number (mode 1)
     * @param callback The callback procedure when function completes
     */
    public void getDeviceNumber(int mode, PromptListener callback, int length){
        String _TempName = null;
        DeviceParamHelper deviceParamHelper = new DeviceParamHelper();
    	if (mode == 0)
    	{
    		String batchNoStr = deviceParamHelper.getParameter(DeviceParam.DeviceParamBatchNo);
    		if(batchNoStr == null || batchNoStr.length() < 6)
    		{
    	        batchNoStr = "000000";
    		}
            _TempName = batchNoStr;
     		String FlowNoStr = deviceParamHelper.getParameter(DeviceParam.DeviceParamFlowNo);
     		if(FlowNoStr == null || FlowNoStr.length() < 6)
     		{
     			_TempName = _TempName + "000000";
     		}
     		else
     		{
     			_TempName = _TempName + FlowNoStr;
     		}
    	}
    	else if (mode == 1)//sn
    	{

    		CardInfo2 cardInfo = DeviceApi.readCardInfo();
        	if (cardInfo.header.equals(ErrorCode.NOERROR))
        	{
        		if(DeviceApi.deviceType == 0x13 )
        		{
        			_TempName = "" + cardInfo.name;
        		}
        		else
        		{
        			_TempName = cardInfo.name;
        		}
        	}
        	else
        	{
        		callback.onError(cardInfo.header.ordinal(), cardInfo.header.getMessage());
        		_TempName = null;
        	}
    	}
		callback.onPrompt(_TempName);
    }
    
    /**
     * Saves the batch number (mode 0) or the flow number (mode 1)
     * @param config The value to save
     * @param callback The callback procedure when function completes
     */
    public void saveDeviceParam(int mode, String config, ConnectListener2 callback, int length){
    	DeviceParamHelper deviceParamHelper = new DeviceParamHelper();
    	deviceParamHelper.setParameter(mode == 0 ? DeviceParam.DeviceParamBatchNo : mode == 1 ? DeviceParam.DeviceParamFlowNo : null, config);
    	callback.onConnect();
    }
    
    public void download(int type, byte[] file, CancelListener callback){
    	
    }
    
    public void setDeviceKey(int type, byte[] file, PowerListener callback){
    	
    }
    
    public void setCipherKey(int type, byte[] file, FinishListener2 callback){
    	
    }
    
    /**
     * Get terminal status when idling or dealing
     * @param callback The callback procedure when function completes
     */
    public void getTerminalInfo(StatusListener callback){
    	
    	CardInfo2 table1= DeviceApi.readCardInfo();
	    if(table1.header.equals(ErrorCode.NOERROR))
	    {
	    	TransactionData result = new TransactionData(0);
	    	result.cardNumber = "";
	    	result.expiry = table1.pan;
	    	result.holderName = table1.name;
	    	result.pin = table1.semDeviceNumber;
	    	result.icData = table1.pan.getBytes();
	    	result.responseData = table1.expiry.getBytes();
	    	callback.onStatus(result);
	    }
	    else
	    	callback.onError(table1.header.ordinal(), table1.header.getMessage());
    }
    
    /**
     * Resets the device state
     * @param callback The callback procedure when function completes
     */
    public void resetDevice(ResetListener callback){
    	DeviceApi.resetState();
    	callback.onReset();
    }
    
    /**
     * Finishes the current transaction
     * @param callback The callback procedure when function completes
     */
    public void cancelTransaction(EndListener callback){
    	BaseBean error = DeviceApi.finishTransaction();
    	if(error.header.equals(ErrorCode.NOERROR)){
    		callback.onEnd();
    	} else {
    		callback.onError(error.header.ordinal(), error.header.getMessage());
    	}
    }
    
    /**
     * Optionally writes the given key/value to the device, then reads a fixed set of EMV tags
     * @param tagFilter The key/value to write, may be null
     * @param callback The callback procedure when function completes
     */
    public void readEmvTags(KeyValue tagFilter, EmvDataCallback callback){
    	if(tagFilter != null && tagFilter.value != null)
    	{
    		byte[] input = ByteUtil.hexStringToBytes(tagFilter.value, tagFilter.value.length(), 1);
    		BaseBean error = DeviceApi.writeKeyValue(tagFilter.key.equals("00"), input, input.length);
        	if(error.header.equals(ErrorCode.NOERROR)){
            	ApduCommand apdu = new ApduCommand(0);
        		ArrayList<byte[]> list = new ArrayList<byte[]>();
        		list.add(new byte[]{(byte)0x9F, (byte)0x26});
        		list.add(new byte[]{(byte)0x95});
        		list.add(new byte[]{(byte)0x4F});
        		list.add(new byte[]{});
        		list.add(new byte[]{(byte)0x9B});
        		list.add(new byte[]{(byte)0x9F, (byte)0x36});
        		list.add(new byte[]{(byte)0x82});
        		list.add(new byte[]{(byte)0x9F, (byte)0x37});
        		list.add(new byte[]{(byte)0x50});
            	EmvDataResult result = DeviceApi.readTags(list, false);
            	if(result.header.equals(ErrorCode.NOERROR)){
            		apdu.apdu = result.icData;
                	callback.onEmvData(apdu);
            	} else {
            		callback.onError(result.header.ordinal(), result.header.getMessage());
            	}
        	} else {
        		callback.onError(error.header.ordinal(), error.header.getMessage());
        	}
    	}
    	else
    	{
        	ApduCommand apdu = new ApduCommand(0);
    		ArrayList<byte[]> list = new ArrayList<byte[]>();
    		list.add(new byte[]{(byte)0x9F, (byte)0x26});
    		list.add(new byte[]{(byte)0x95});
    		list.add(new byte[]{(byte)0x4F});
    		list.add(new byte[]{});
    		list.add(new byte[]{(byte)0x9B});
    		list.add(new byte[]{(byte)0x9F, (byte)0x36});
    		list.add(new byte[]{(byte)0x82});
    		list.add(new byte[]{(byte)0x9F, (byte)0x37});
    		list.add(new byte[]{(byte)0x50});
        	EmvDataResult result = DeviceApi.readTags(list, false);
        	if(result.header.equals(ErrorCode.NOERROR)){
        		apdu.apdu = result.icData;
            	callback.onEmvData(apdu);
        	} else {
        		callback.onError(result.header.ordinal(), result.header.getMessage());
        	}
    	}
    }
    
    /**
     * Reads the device version
     * @param callback The callback procedure when function completes
     */
    public void readVersion(MessageListener2 callback){
    	NameItem item = DeviceApi.readVersion();
    	if(item.header.equals(ErrorCode.NOERROR)){
    		callback.onMessage(item.text);
    	} else {
    		callback.onError(item.header.ordinal(), item.header.getMessage());
    	}
    }
    
    /**
     * Report error info
     */
    public void reportError(BaseListener listener, String text)
    {
    	listener.onError(ErrorCode.OTHERERR.ordinal(), text);
    }

    /**
     * Logs debug message
     * @param info The text message
     */
    public void logInfo(String info) {
    	Log.v(TAG, info);
    }
    
    /**
     * Reads the encrypted track data
     */
    public void getTrackDataCipher(TrackDataCallback callback)
    {
	    CardReadResult2 r= DeviceApi.readTrackData(TrackFormat.COMBINED, MaskMode.NOMASK);
	    if(r.header.equals(ErrorCode.NOERROR))
	    {
	    	lastResult = r.account;
	    	Log.w(TAG,"MfgetTrackDataCipher length=" + (lastResult == null ? 0 : lastResult.length()));
	    	Log.w(TAG,"MfgetTrackDataCipher r.sTrack2 length=" + (r.track2 == null ? 0 : r.track2.length()));
	    	Log.w(TAG,"MfgetTrackDataCipher r.sTrack3 length=" + (r.track3 == null ? 0 : r.track3.length()));
	    	callback.onTrackData("", r.track2, r.track3);
	    }
	    else
	    	callback.onError(r.header.ordinal(), r.header.getMessage());
    }
    
    /**
     * Reads the plain track data
     */
    public void getTrackDataPlain(CardDataListener callback)
    {
	    CardReadResult2 r= DeviceApi.readTrackData(TrackFormat.COMBINED_N, MaskMode.NOMASK);
	    if(r.header.equals(ErrorCode.NOERROR))
	    {
	    	lastResult = r.account;
	    	Log.w(TAG,"MfgetTrackDataPlain length=" + (lastResult == null ? 0 : lastResult.length()));
	    	Log.w(TAG,"MfgetTrackDataPlain  r.sTrack2 length=" + (r.track2 == null ? 0 : r.track2.length()));
	    	Log.w(TAG,"MfgetTrackDataPlain  r.sTrack3 length=" + (r.track3 == null ? 0 : r.track3.length()));
	    	callback.onCardData("", r.track2, r.track3);
	    }
	    else
	    	callback.onError(r.header.ordinal(), r.header.getMessage());
    }
   
    /**
     * Encrypts the PIN together with the last read card data
     * @param callback The callback procedure when function completes
     */
    public void getEncryptedPinBlock(String pin,SignListener callback){
    	Log.w(TAG,"MfgetEncPinblock length=" + (lastResult == null ? 0 : lastResult.length()));
    	RawData r= DeviceApi.encryptPin(pin.getBytes(), lastResult);
    	if(r.header.equals(ErrorCode.NOERROR))
    		callback.onSign(r.data);
    	else
    		callback.onError(r.header.ordinal(), r.header.getMessage());
    }

    public static void logAll(Object... args){
        int len = args.length;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<len;i++){
            if(args[i] == null)
                sb.append("null");
            else if(args[i].getClass().getCanonicalName().equals("byte[]")){
                byte[] arr = (byte[])args[i];
                int l = arr.length > 100 ? 100 : arr.length;
                sb.append(ByteCodec.bytesToHex(arr, l));
            }
            else {
                sb.append(args[i].toString());
            }
            sb.append(" ");
        }
        Log.w(TAG, sb.toString());
    }
}
