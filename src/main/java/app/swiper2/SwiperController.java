/*
 * Drives a card reader through the static DeviceApi and reports progress, data and failures to a
 * SwiperListener. The constructor installs a plug-in and plug-out hook that forwards to the
 * listener. configure stores amount, account, reference and mode, which the transaction paths read
 * later, so it should run before startTransaction. startTransaction branches on deviceInfo, which
 * only a successful connectDevice fills. One branch reads the card through DeviceApi.readCard and
 * computes a MAC; the other polls for a card and exchanges framed commands for magnetic or chip
 * cards.
 */
package app.swiper2;

import android.content.Context;
import android.util.Log;

import app.card.ReadCardParam;
import app.card.ReadCardParam.Callback;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.ErrorInfo;
import app.card.result.KeyInfo2;
import app.card.result.MacResult;
import app.card.result.SaleResult;
import app.codec3.ByteUtil;
import app.message2.ApduParser;
import app.message2.MessageReader;
import app.message2.MessageWriter;
import app.qrcode.DeviceApi;
import app.qrcode.EncodedTables;
import app.qrcode.PosConstants.AccessPolicy;
import app.qrcode.PosConstants.CardDecision;
import app.qrcode.PosConstants.CardMedium;
import app.qrcode.PosConstants.CardReadType;
import app.qrcode.PosConstants.ErrorCode;
import app.qrcode.PosConstants.MacAlgorithm;
import app.qrcode.PosConstants.PartialMode;
import app.qrcode.PosConstants.TransactionResult;
import app.qrcode.PosConstants.TransactionType;
import app.qrcode.PosConstants.YesNo;

import text.StrJoiner;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {

	/**
	 * Set only by connectDevice on success; startTransaction reads its pan, so the field must be
	 * set by then.
	 */
	public CardInfo2 deviceInfo;
	
	public Context context;
	public SwiperListener listener;
	public String tag = "CMFSwiperController";
	public SwiperController(Context con, SwiperListener listen){
		listener = listen;
		context = con;
		// The hook is stored in a static field, so the most recently constructed controller
		// receives plug events and earlier instances stop being notified.
		DeviceApi.statusListener = new DeviceApi.StatusListener() {
			
		public void onPlugIn(String type) {
				Log.i(tag,"listener device_Plugin "+type);
				listener.onDevicePlugIn() ;
			}
			
			public void onPlugOut(String type) {
				Log.i(tag,"listener device_Plugout "+type);
				listener.onDevicePlugOut() ;
			}
		};
	}
	/**
	 * Connects with an empty device string; unlike connectDevice, it does not fill deviceInfo.
	 */
	public boolean openDevice(){
		DeviceApi.connect("");
		return DeviceApi.isOk();
	}

	public boolean connectDevice(int mode, String device){
		DeviceApi.connect(device);

		boolean opened = DeviceApi.isOk();
		if(opened){
			deviceInfo = DeviceApi.getDeviceInfo() ;
		}
		
		return opened;
	}

	public void onDeviceInfo(String infoString) {
		
	}
	
	public void configure(String aAmount, String aAccount, String aReference, TransactionType aMode){
		// Long.parseLong runs first and throws on empty or non-numeric text, so a bad amount
		// leaves all four fields unchanged.
		amount = Long.parseLong(aAmount);
		account = aAccount;
		reference = aReference;
		mode = aMode;
	}
	public void stopDevice(){
		DeviceApi.disconnect();
	}
	
	public long amount;
	public String account;
	public String reference;
	public TransactionType mode;

	public void startTransaction(int functioncode, byte[] POSsn, byte[]   bagderInfor1, int seconds){
		// POSsn must be non-null, since its length is read here before anything else.
		ByteUtil.logHexSpaced(tag, "startCSwiper", POSsn, POSsn.length);
		
		if(deviceInfo.pan.startsWith("M60M-READER")){
			startEmvTransaction(functioncode, POSsn, bagderInfor1, seconds);
		}else{
			processCardRead(functioncode, POSsn, bagderInfor1, seconds);
		}
	}

	/**
	 * Builds a ReadCardParam from the configured amount, account and mode plus getTagList, and
	 * maps the result onto onTransactionData. Reader status 1 becomes onCardStart, status 2
	 * becomes onPinEntry, and other statuses are ignored.
	 */
	public void startEmvTransaction(int functioncode, byte[] POSsn,
			byte[] bagderInfor1, int seconds) {
		
		ReadCardParam param = new ReadCardParam();
		param.amount = amount;
		param.displayName = account;
		param.function = mode;
		param.cardType = 1;
		param.callback = new Callback() {
			
			public void onStatus(byte status) {
                switch (status) {
                    case 1:
                        listener.onCardStart();
                        break;
                    case 2:
                        listener.onPinEntry();
                        break;
                    default:
                        break;
                }
			}
			
			public void onCount(int count) {
				
			}
		};
		param.tlvList = getTagList();
		// POSsn is decoded with the platform default charset; the same text is appended to the pin
		// block below.
		param.operatorPassword = new String(POSsn);
		CardReadResult result = DeviceApi.readCard(param);
		if(result.isSuccess()){
			String version = result.sequence;
			String cardEnc = result.cardData;
			int ksnVersion = result.icFlag>0 ? 0x18 : 0;
			// With a positive rawLength, encData is the number of bytes in cardEnc beyond its
			// first 24: a 112-character hex string gives (112-48)/2 = 32. Otherwise rawLength
			// itself is passed on.
			int encData = result.rawLength>0 ? (cardEnc.length()-48)/2 : result.rawLength;
			String randomKey = result.atc;
			String hashData = result.pan;
			String track2SN = result.expiry;
			String randomKeyEnc = "";
			String dataHashFlag = "0";

			String pinBlock = "";
			String dataHash = "";
			
			// cardType 1 and unlisted values keep the flag "0", 2 gives "1" and 3 gives "3"; a set
			// pinFlag then overrides all of these with "2".
			switch(result.cardType){
			case 0:
				break;
			case 1:
				dataHashFlag = "0";
				break;
			case 2:
				dataHashFlag = "1";
				break;
			case 3:
				dataHashFlag = "3";
				break;
			}
			
			if(result.pinFlag){
				dataHashFlag = "2";
			}
			
			
			
			new String(bagderInfor1);
			
			String ksn = result.ksn;
			String track = result.trackData;
			String remark = result.remark;
			// The MAC input is cardEnc, randomKey, version and the hex of bagderInfor1 joined as
			// one hex string and converted back to bytes; the hash is the MAC text followed by its
			// suffix text.
			String macdata = cardEnc+randomKey+version+ByteUtil.toHexString(bagderInfor1);
			byte[] macEnc = ByteUtil.hexStringToBytes(macdata, macdata.length(), 0);

			MacResult macRes = DeviceApi.calcMac(MacAlgorithm.ENCRYPTION_MAC_X99, macEnc, macEnc.length);
			dataHash = new String(macRes.mac).concat(new String(macRes.macSuffix));

			

			// Every cardType other than 1 counts as a chip card, including 0 and 3.
			boolean isIcCard = result.cardType != 1;
			// With a non-empty ksn, the pin block is ksn, randomKey, the literal FF and the
			// operator password; otherwise it is 24 F characters.
			String pinPart = ksn!=null&&ksn.length()>0 ? ksn+randomKey+"FF"+param.operatorPassword : "FFFFFFFFFFFFFFFFFFFFFFFF";
			pinBlock = pinPart;
			listener.onTransactionData("0" , version , cardEnc , 0 , ksnVersion , encData , randomKey , hashData , track2SN , randomKeyEnc , dataHashFlag , dataHash , track , isIcCard , pinBlock ,remark ) ;
		}else{
			listener.onError(1, result.errorCode.getMessage());
		}
	}

	public boolean isDeviceReady(){
		return DeviceApi.isOk();
	}
	
	public void resetDevice(){
		DeviceApi.disconnect();
	}
	
	public void clearState(){
		DeviceApi.clear();
	}
	
	public void releaseDevice(){
		DeviceApi.release();
	}

	/**
	 * On NOERROR, a 0x14-length string and a 0x10-length string are joined into the serial, which
	 * is both reported and returned; on error, the listener gets category 1 and the method returns
	 * an empty string.
	 */
	public String readDeviceSerial(){
		MessageWriter writer = new MessageWriter(0x8007);
		MessageReader reader = ApduParser.exchange(writer);
		ErrorCode error = reader.readStatus();
		if(error == ErrorCode.NOERROR){
			StringBuilder builder = StrJoiner.wrap(reader.readString(0x14));
			builder.append(reader.readString(0x10));
			String sn = builder.toString();
			listener.onSerialNumber(sn);
			
			return sn;
		}else{
			listener.onError(1, error.getMessage());
			return "";
		}
	}
	
	/**
	 * response is parsed as hex. A NOERROR header with decision SUCC gives onResult(0); any other
	 * decision gives onResult(1) and then onError(5) with the decision's name; a bad header gives
	 * onError(1).
	 */
	public void onlineProcessResult(String response){
		byte[] respEnc = ByteUtil.hexStringToBytes(response, response.length(), 0);
		KeyInfo2 result = DeviceApi.verifyOnlineResult(true, respEnc, respEnc.length);
		if(result.header.equals(ErrorCode.NOERROR)){
			if(result.info.equals(CardDecision.SUCC)){
				listener.onResult(0, null, null);
			}else{
				listener.onResult(1, null, null);
				listener.onError(5, result.info.name());
			}
		}else{
			listener.onError(1, result.header.getMessage());
		}
	}

	/**
	 * Polls for a card of any medium using the stored amount and the given seconds, then
	 * dispatches on the type reported. Magnetic and chip cards go through a framed exchange with
	 * timeout value 5000. Cancel and timeout map to their callbacks, other types give onError(4),
	 * and a failed poll gives onError(1).
	 */
	public void processCardRead(int functioncode, byte[] POSsn,
			byte[] bagderInfor1, int seconds
			){
		listener.onCardStart();
		ErrorInfo cardReadres = DeviceApi.pollCard(" ", amount, seconds, CardMedium.COMBINED, "");
		if(cardReadres.header.equals(ErrorCode.NOERROR)){
			if(cardReadres.type.equals(CardReadType.MAGCARD)){
				// MAG CARD
				MessageWriter writer = new MessageWriter(0x8005);
				// The request is POSsn added as a chunk, followed by the raw bagderInfor1. Each
				// read of the reply advances the reader, so the reads below must keep the device's
				// exact order.
				writer.addChunk(POSsn);
				writer.writeBytes(bagderInfor1);
				
				MessageReader reader = ApduParser.exchangeWithTimeout(writer, 5000);
				ErrorCode error = reader.readStatus();
				if(error == ErrorCode.NOERROR){
					// A leading zero byte means the card was read; any other value is reported as
					// category 2.
					if(reader.readByte() == 0){
						String version = reader.readString(0x24);
						byte[] cardEncData = reader.readShortLengthBytes();
						String cardEnc = ByteUtil.toHexString(cardEncData);
						byte encType = reader.readByte();
						int ksnVersion = reader.readByte()>0 ? 0x18 : 0;
						int encData = reader.readByte() ;
						// Same rule as the readCard path: with a positive byte, 96 hex characters
						// give (96-48)/2 = 24.
						encData = encData>0 ? (cardEnc.length()-48)/2 : encData;
						String randomKey = ByteUtil.toHexString(reader.readBytes(4));
						String hashData = ByteUtil.trimTrailingF(reader.readText(true));
						String track2SN = ByteUtil.toHexString(reader.readBytes(2));
						String randomKeyEnc = "";
						// the reader's three-character flag is skipped; magnetic cards always report "0"
						reader.readString(3);
						String dataHashFlag = "0";
						String dataHash = ByteUtil.toHexString(reader.readBytes(8));
						String pinBlock = null;
						boolean isIcCard = false;
						String track = null;
						
						listener.onTransactionData("0" , version , cardEnc , encType , ksnVersion , encData , randomKey , hashData , track2SN , randomKeyEnc , dataHashFlag , dataHash , track , isIcCard , pinBlock ,null ) ;
					}else{
						listener.onError(2, "Card reading failed");
					}
				}else{
					listener.onError(1, error.getMessage());
				}
				
			}else if(cardReadres.type.equals(CardReadType.ICCARD)){
				// onPinEntry and onIccStart fire before the sale starts, and endTransaction runs
				// after every outcome of startSale.
				listener.onPinEntry();
				listener.onIccStart();
				
				SaleResult saleReq = DeviceApi.startSale(amount, 0L, mode, AccessPolicy.FORBIT, PartialMode.FULL, YesNo.YES);
				if(saleReq.header.equals(ErrorCode.NOERROR)){
					// REJECT and FAIL stop here with category 3; any other result goes on to
					// request the card data.
					if(saleReq.result.equals(TransactionResult.REJECT) || saleReq.result.equals(TransactionResult.FAIL)){
						listener.onError(3, saleReq.result.name());
					}else{
						// Unlike getTagList, this list omits TAG_9F06 and TAG_9F74 and uses a
						// different order.
						List<byte[]> tag = new ArrayList<byte[]>();
						tag.add(EncodedTables.TAG_9F26);
						tag.add(EncodedTables.TAG_9F27);
						tag.add(EncodedTables.TAG_9F10);
						tag.add(EncodedTables.TAG_9F37);
						tag.add(EncodedTables.TAG_9F36);
						tag.add(EncodedTables.TAG_95);
						tag.add(EncodedTables.TAG_9A);
						tag.add(EncodedTables.TAG_9C);
						tag.add(EncodedTables.TAG_9F02);
						tag.add(EncodedTables.TAG_5F2A);
						tag.add(EncodedTables.TAG_82);
						tag.add(EncodedTables.TAG_9F1A);
						tag.add(EncodedTables.TAG_9F03);
						tag.add(EncodedTables.TAG_9F33);
						tag.add(EncodedTables.TAG_9F34);
						tag.add(EncodedTables.TAG_9F35);
						tag.add(EncodedTables.TAG_84);
						tag.add(EncodedTables.TAG_9F09);
						tag.add(EncodedTables.TAG_9F1E);
						tag.add(EncodedTables.TAG_9F63_ALIAS);
						tag.add(EncodedTables.TAG_9F41);
						tag.add(EncodedTables.TAG_57);
						tag.add(EncodedTables.TAG_4F);
						tag.add(EncodedTables.TAG_9F21);
						tag.add(EncodedTables.TAG_9F39);
						tag.add(EncodedTables.TAG_9B);
						tag.add(EncodedTables.TAG_9F12);
						tag.add(EncodedTables.TAG_50);
						tag.add(EncodedTables.TAG_5A);
						tag.add(EncodedTables.TAG_5F34);
						tag.add(EncodedTables.TAG_5F24);
						tag.add(EncodedTables.TAG_9F40);
						
						// First pass sums the entry lengths to size the array; second pass copies
						// each entry at a running offset, giving the entries joined in list order.
						int len = 0;
						for(byte[] tl : tag){
							len += tl.length;
						}
						byte[] tagList = new byte[len];
						int offset = 0;
						for(byte[] tl : tag){
							System.arraycopy(tl, 0, tagList, offset, tl.length);
							offset += tl.length;
						}
						
						// Same request as the magnetic one plus the tag bytes. The reply has no
						// leading card-read byte and ends with length-prefixed pin block and track
						// fields.
						MessageWriter writer = new MessageWriter(0x8006);
						writer.addChunk(POSsn);
						writer.writeBytes(bagderInfor1);
						writer.writeBytes(tagList);
						
						MessageReader reader = ApduParser.exchangeWithTimeout(writer, 5000);
						ErrorCode error = reader.readStatus();
						if(error == ErrorCode.NOERROR){
							String version = reader.readString(0x24);
							byte[] cardEncData = reader.readShortLengthBytes();
							String cardEnc = ByteUtil.toHexString(cardEncData);
							byte encType = reader.readByte();
							int ksnVersion = reader.readByte()>0 ? 0x18 : 0;
							int encData = reader.readByte() ;
							encData = encData>0 ? (cardEnc.length()-48)/2 : encData;
							String randomKey = ByteUtil.toHexString(reader.readBytes(4));
							String hashData = ByteUtil.trimTrailingF(reader.readText(true));
							String track2SN = ByteUtil.toHexString(reader.readBytes(2));
							String randomKeyEnc = "";
							// the reader's three-character flag is skipped; chip cards always report "1"
							reader.readString(3);
							String dataHashFlag = "1";
							String dataHash = ByteUtil.toHexString(reader.readBytes(8));
							String pinBlock = ByteUtil.toHexString(reader.readShortLengthBytes());
							String track = ByteUtil.toHexString(reader.readShortLengthBytes());
							boolean isIcCard = true;
							
							listener.onTransactionData("0" , version , cardEnc , encType , ksnVersion , encData , randomKey , hashData , track2SN , randomKeyEnc , dataHashFlag , dataHash , track , isIcCard , pinBlock ,null ) ;
						}else{
							listener.onError(1, error.getMessage());
						}
					}
				}else{
					listener.onError(1, saleReq.header.getMessage());
				}
				DeviceApi.endTransaction();
				
			}else if(cardReadres.type.equals(CardReadType.USERCACEL)){
				listener.onUserCancel();
			}else if(cardReadres.type.equals(CardReadType.TIMEOVER)){
				listener.onTimeout();
			}else{
				listener.onError(4, cardReadres.type.getDescription());
			}
		}else{
			listener.onError(1, cardReadres.header.getMessage());
		}
	}

	/**
	 * Builds a new list on each call; startEmvTransaction passes it as tlvList.
	 */
	public final List<byte[]> getTagList(){
		List<byte[]> tag = new ArrayList<byte[]>();
		tag.add(EncodedTables.TAG_9F06);
		tag.add(EncodedTables.TAG_9F26);
		tag.add(EncodedTables.TAG_9F27);
		tag.add(EncodedTables.TAG_9F10);
		tag.add(EncodedTables.TAG_9F37);
		tag.add(EncodedTables.TAG_9F36);
		tag.add(EncodedTables.TAG_95);
		tag.add(EncodedTables.TAG_9A);
		tag.add(EncodedTables.TAG_9C);
		tag.add(EncodedTables.TAG_9F02);
		tag.add(EncodedTables.TAG_5F2A);
		tag.add(EncodedTables.TAG_82);
		tag.add(EncodedTables.TAG_9F1A);
		tag.add(EncodedTables.TAG_9F03);
		tag.add(EncodedTables.TAG_9F33);
		tag.add(EncodedTables.TAG_9F74);
		tag.add(EncodedTables.TAG_9F34);
		tag.add(EncodedTables.TAG_9F35);
		tag.add(EncodedTables.TAG_9F1E);
		tag.add(EncodedTables.TAG_84);
		tag.add(EncodedTables.TAG_9F09);
		tag.add(EncodedTables.TAG_9F41);
		tag.add(EncodedTables.TAG_9F63_ALIAS);
		tag.add(EncodedTables.TAG_5F34);
		tag.add(EncodedTables.TAG_5A);
		tag.add(EncodedTables.TAG_57);
		tag.add(EncodedTables.TAG_5F24);
		tag.add(EncodedTables.TAG_9F21);
		tag.add(EncodedTables.TAG_9F40);
		tag.add(EncodedTables.TAG_9B);
		tag.add(EncodedTables.TAG_9F12);
		tag.add(EncodedTables.TAG_50);
		tag.add(EncodedTables.TAG_9F39);
		return tag;
	}
}
