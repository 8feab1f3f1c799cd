/*
 * Loads EMV terminal parameters into the PosEmvCoreManager kernel: application (AID) records, CA
 * public keys in RSA and SM form, and card BIN exception entries. Each loader walks a
 * tag-length-value byte buffer and copies the values into an SDK structure. A lazily created
 * singleton shares one static core manager, which getInstance initializes with EmvEnvInit, and
 * every other method goes through it. loadAid sends one buffer to both the contactless parser,
 * which keeps its result in EmvConfig only when overseas cards are supported, and the contact
 * parser, which adds its result to the kernel. writeAid and writeCapk decode the built-in
 * EncodedTables strings and feed them through the same loaders.
 */
package app.pos.device;

import app.util.HexUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvSmCapk;

import app.emv.EmvConfig;
import app.emv2.EmvAppList;
import logging.Logger;
import app.payment.CapabilityConfig;
import app.payment.LogUtil;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import barcode.LogHelper;
import com.tormerix.services.LengthCalculator;

public class EmvParamManager {
  /**
   * Set by the first getInstance call and never cleared after that.
   */
  public static EmvParamManager instance;
  
  /**
   * Kernel handle shared by every instance. All instance methods call it directly, so getInstance
   * must have run at least once before any of them is used.
   */
  public static PosEmvCoreManager coreManager = null;
  
   /**
    * Checks the instance and the core manager separately, so each is created once. EmvEnvInit runs
    * only when the core manager is first fetched and is not repeated on later calls.
    */
   public static EmvParamManager getInstance() {
        if (null == instance) {
            instance = new EmvParamManager();
        }
        if (coreManager == null) {
            coreManager = PosEmvCoreManager.getDefault();
            coreManager.EmvEnvInit();
        }
        return instance;
    }
  
    public void deleteAllExceptionFiles()
    {
    	coreManager.EmvDelAllExceptionFile();
    }
  
  	public void deleteAid(String aid)
  	{
  		Logger.debug(getClass(), " DeleteAid " + aid);
  		// The length passed is the number of characters in the hex text, not the number of bytes
  		// it decodes to.
  		byte[] sstring = HexUtil.hexToBytes(aid, aid.length());
  		coreManager.EmvDelTermSptApp(sstring, sstring.length);
  	}

  	/**
  	 * Clears both the CA key store and the application list. Only the result of the application
  	 * delete is returned; the result of the key delete is dropped.
  	 */
  	public int deleteAllAids()
  	{
  		coreManager.EmvDelAllCapk();
  		return coreManager.EmvDelAllTermSptApp();
  	}
  	
  	public void deleteCapk(byte keyId , String RID)
  	{
  		Logger.debug(getClass(), " DeleteCapk " + keyId);
  		Logger.debug(getClass(), " DeleteCapk " + RID);
  		// The RID arrives as hex text and is converted to bytes. Together with keyId it selects
  		// the single key to remove.
  		byte[] rid = HexUtil.hexToBytes(RID, RID.length());
  		coreManager.EmvDelCapk(keyId, rid);
  	}
  	
  	public int addAid(PosEmvAppList aid)
  	{
  		return coreManager.EmvAddTermSptApp(aid);
  	}
  	
  	/**
  	 * Runs the contactless parser first and the contact parser second on the same buffer. The
  	 * contactless result is discarded, so the caller sees either -1 from a contact parse failure
  	 * or the kernel's code from EmvAddTermSptApp.
  	 */
  	public int loadAid(byte[] AIDParam, int AIDParamLen, byte[] ContactTc, byte[] ContactlessTc, byte[] smkey)
  	{
  		HexLogger.log(AIDParam, AIDParamLen, new StringBuilder("AID[" + AIDParamLen + "]"), getClass());
  		parseContactlessAidParam(AIDParam, AIDParamLen, ContactlessTc);
  		return parseAidParam(AIDParam, AIDParamLen, ContactTc, smkey);
  	}
  	
  	/**
  	 * Each record is two ASCII decimal digits giving a character count, followed by that many hex
  	 * characters. For example, "06123456" gives binlen 6 and binLen 3, so bytes 12 34 56 go into
  	 * bin[0..2] and bin[11] becomes 3. With isInit the existing list is cleared first, so the call
  	 * replaces the list instead of appending to it. Records added before a -1 return stay in the
  	 * kernel.
  	 */
  	public int loadExceptionFiles(byte[] files, int filesLen, boolean isInit)
  	{
  		int retCode = 0;
  	  	if (isInit)
  		{
  			coreManager.EmvDelAllExceptionFile();
  		}
  	  	for (int index = 0; index < filesLen; )
  	  	{
  	  		// Returns -1 when fewer than two bytes remain for the length prefix.
  	  		if (files.length - index < 2)
  	  		{
  	  			return -1;
  	  		}
  	  		byte[] package_len = new byte[2];
  	  		System.arraycopy(files, index, package_len, 0, package_len.length);
  			// Non-digit characters make parseInt throw NumberFormatException, and nothing here
  			// catches it. A prefix of "-1" parses to a negative value and is rejected on the next
  			// check.
  			int binlen = Integer.parseInt(new String(package_len, 0, 2));
  			index+=2;
  			if (binlen < 0 || files.length - index < binlen)
  			{
  				return -1;
  			}
  			byte[] card_bin = new byte[binlen];
  			System.arraycopy(files, index, card_bin, 0, card_bin.length);
  			Logger.debug(getClass(), "binlen: "+HexUtil.bytesToHex(package_len, package_len.length));
  			Logger.debug(getClass(), "BIN["+card_bin.length+"]"+HexUtil.bytesToHex(card_bin, card_bin.length));
  			index+=binlen;

  			byte[] bin = new byte[12];
  			String card_bin_str = new String(card_bin);
  			// An odd character count drops the last character. For example, binlen 7 gives binLen
  			// 3, so only six characters are decoded.
  			int binLen = binlen / 2;
  			card_bin = HexUtil.hexToBytes(card_bin_str, binLen*2);
  			// bin holds 12 bytes and reserves the last one for the length, which limits a BIN to
  			// 11 bytes (22 hex characters).
  			if (card_bin.length > bin.length - 1)
  			{
  				return -1;
  			}
  			System.arraycopy(card_bin, 0, bin, 0, card_bin.length);
  			// the last byte holds the BIN length in bytes
  			bin[bin.length-1] = (byte)(binLen);
  			coreManager.EmvAddExceptionFile(bin);
  	  		LogUtil.log("index = ", index, getClass());
  	  	}
  	  	
  	  	return retCode;
  	}
  	
  	public int addCapk(PosEmvCapk capk)
  	{
  		return coreManager.EmvAddCapk(capk);
  	}
  	
	/**
	 * Walks TLV entries with two-byte tags and fills one PosEmvCapk. Unknown tags are skipped. Any
	 * bounds failure returns -1 before anything is stored. On success it marks CAPKs as
	 * initialized, may also hand the key to EmvConfig, and returns the kernel's add code.
	 */
	public int loadCapk(byte[] capkParam, int capkParamLen)
	{
		Logger.debug(getClass(), "CAPK[" + capkParamLen + "]" + HexUtil.bytesToHex(capkParam, capkParamLen));

		// 临时存放CAPK
		PosEmvCapk capk = new PosEmvCapk();
		new PosEmvCapk();

		for (int i = 0; i < capkParamLen;)
		{
			// parseShortTag is expected to return the tag, the value offset and the value length.
			// Any other array length aborts the whole load.
			short[] tagInfo = TlvUtil.parseShortTag(capkParam, i);
			LogHelper.logAppended(new StringBuilder("tagInfo.length="), tagInfo.length, getClass());
			if (tagInfo.length != 3)
			{
				return -1;
			}
			// Rejects a value that would run past the end of the array before any bytes are
			// copied.
			if (capkParam.length < tagInfo[1] + tagInfo[2])
			{
				return -1;
			}
			LogHelper.logAppended(new StringBuilder("TLVParse tagInfo[0]=")
					.append(DumpUtil.toHexString(TlvUtil.shortToBytes(tagInfo[0]), false))
					.append(" tagInfo[1]=").append(tagInfo[1]).append(" tagInfo[2]="), tagInfo[2], getClass());

			byte[] buffer = new byte[tagInfo[2]];
			System.arraycopy(capkParam, tagInfo[1], buffer, 0, buffer.length);
			Logger.debug(getClass(), "TLVParse buffer[" + DumpUtil.toHex(buffer) + "]");
			switch (tagInfo[0])
			{
			case (short) 0x9F06:
				if (!fitsInto(buffer, capk.RID, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, capk.RID, 0, buffer.length);
				break;
			case (short) 0x9F22:
				// Keeps only the first value byte, so this tag needs a value at least one byte
				// long.
				capk.KeyID = buffer[0];
				break;
			case (short) 0xDF06:
				capk.HashInd = buffer[0];
				break;
			case (short) 0xDF07:
				capk.ArithInd = buffer[0];
				// Algorithm indicator 0x04 restarts parsing of the whole buffer from offset 0 in
				// loadSm4Capk. Fields gathered here are dropped, and this method returns the SM
				// loader's result without reaching the RSA add below.
				if (buffer[0] == 0x04)
				{
					return loadSm4Capk(capkParam, capkParamLen);
				}
				break;
			case (short) 0xDF02:
				// The modulus is capped at 248 bytes before it is copied into Modul. For example,
				// a 256-byte value returns -1.
				if (tagInfo[2] > 248)
				{
					return -1;
				}
				capk.ModulLen = tagInfo[2];
				System.arraycopy(buffer, 0, capk.Modul, 0, tagInfo[2]);
				break;
			case (short) 0xDF04:
				if (!fitsInto(buffer, capk.Exponent, 0))
				{
					return -1;
				}
				capk.ExponentLen = tagInfo[2];
				System.arraycopy(buffer, 0, capk.Exponent, 0, buffer.length);
				break;
			case (short) 0xDF05:
				// An 8-byte value drops its first two bytes and decodes the remaining six through
				// AsciiHexCodec into ExpDate. A 4-byte value drops its first byte and copies the
				// last three as they are. Any other length leaves ExpDate unchanged.
				if (tagInfo[2] == 8)
				{
					byte[] exDate = new byte[6];
					System.arraycopy(buffer, 2, exDate, 0, exDate.length);
					byte[] exDate1 = AsciiHexCodec.decode(exDate, 0, exDate.length, false);
					System.arraycopy(exDate1, 0, capk.ExpDate, 0, exDate1.length);
				}
				else if (tagInfo[2] == 4)
				{
					byte[] exDate = new byte[3];
					System.arraycopy(buffer, 1, exDate, 0, exDate.length);
					System.arraycopy(exDate, 0, capk.ExpDate, 0, exDate.length);
				}
				break;
			case (short) 0xDF03:
				if (!fitsInto(buffer, capk.CheckSum, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, capk.CheckSum, 0, buffer.length);
				break;
			default:
				break;
			}

			// tagInfo[1] is the value offset, tagInfo[2] the value length
			i = tagInfo[1] + tagInfo[2];
		}
		
		// Reached only on the RSA path. The SM path sets the same flag in loadSm4Capk.
		PosConfig.getInstance().setCapkInit(true);

		// When overseas cards are supported, the same key object is also registered with
		// EmvConfig, and this happens before the kernel add, whatever that add returns.
		if (CapabilityConfig.getInstance().isSupportOverseaCards())
		{
			Logger.debug(getClass(), "capk结构数据:" + capk.toString());
			EmvConfig.getInstance().addCapk(capk);
		}

		int ret0 = coreManager.EmvAddCapk(capk);
		LogUtil.log("mPosEmv.EmvAddCapk ret:", ret0, getClass());
		// A nonzero code is only logged with the key index and is still passed back to the caller.
		if (ret0 != 0)
		{
			LogHelper.logAppended(new StringBuilder("mPosEmv.EmvAddCapk index:"), capk.KeyID, getClass());
		}
		return ret0;
	}

	/**
	 * Builds a contact PosEmvAppList from TLV entries and adds it to the kernel. Tags this switch
	 * does not handle, including the contactless-only ones, are ignored. Fixed defaults are set
	 * after the loop, and the caller's capability bytes are applied last, so they override the
	 * parsed values.
	 */
	public int parseAidParam(byte[] AIDParam, int AIDParamLen, byte[] ContactTC, byte[] smkey)
  	{
  		Logger.debug(getClass(), "AID[" + AIDParamLen + "]" + HexUtil.bytesToHex(AIDParam, AIDParamLen));
  		
  		PosEmvAppList appParam = new PosEmvAppList();

  		for (int i = 0; i < AIDParamLen;)
  		{
  			int[] tagInfo  = TlvUtil.parseTag(AIDParam, i);
  			if (tagInfo==null || tagInfo.length != 3)
  			{
  				return -1;
  			}
  			if (AIDParam.length < tagInfo[1]+tagInfo[2])
  			{
  				return -1;
  			}
  	  		byte[] buffer = new byte[tagInfo[2]];
  	  		System.arraycopy(AIDParam, tagInfo[1], buffer, 0, buffer.length);
  	  		
  	  		switch (tagInfo[0])
  	  		{
  	  		  	case 0x9F06:
  	  		  	{
  	  				if (!fitsInto(buffer, appParam.AID, 0))
  	  				{
  	  					return -1;
  	  				}
  	  				System.arraycopy(buffer, 0, appParam.AID, 0, buffer.length);
  	  				// AidLen records how many bytes of the AID array are in use, since the array
  	  				// can be longer than the value.
  	  				appParam.AidLen = (byte) buffer.length;
  	  		  	}
  					break;
  	  		  	case 0x9F09:
  	  		  	{
  	  		  		// 9F09 and 9F08 both write Version, so whichever appears later in the buffer
  	  		  		// wins.
  	  		  		if (!fitsInto(buffer, appParam.Version, 0))
  	  		  		{
  	  		  			return -1;
  	  		  		}
  	  		  		System.arraycopy(buffer, 0, appParam.Version, 0, buffer.length);
  	  		  	}
  	  				break;
  	  			case 0x9F33:
  	  			{
  	  				// Without AID capability support this tag is ignored. Values longer than three
  	  				// bytes are cut to their first three.
  	  				if (CapabilityConfig.getInstance().isSupportSetAidCapability())
  					{
  						if (buffer.length > 3)
  						{
  							System.arraycopy(buffer, 0, appParam.Capability, 0,3);
  						}
  						else
  						{
  							System.arraycopy(buffer, 0, appParam.Capability, 0,buffer.length);
  						}
  						appParam.useTC = 1;
  						HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0x9F33]"), getClass());
  					}
  				}
  				break;
  				case 0x9F1B:
  				{
  						String strFlrLim = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  						// The bytes are read as one big-endian hex number. For example, 00 00 27
  						// 10 becomes "00002710", which is 10000. Results above Integer.MAX_VALUE
  						// are clamped rather than wrapped.
  						long allFlrLim = Long.parseLong(strFlrLim, 16);
  						if (allFlrLim>Integer.MAX_VALUE)
  						{
  							appParam.FloorLimit = Integer.MAX_VALUE;
  						}
  						else
  						{
  							appParam.FloorLimit = (int)allFlrLim;
  						}
  						LogHelper.logAppended(new StringBuilder("[0x9F1B]"), appParam.FloorLimit, getClass());
  				}
  					break;
  				case 0x9F7B:
  				{
  					String strFlrLim = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  					appParam.ucECTSIFlg = 1;
  					appParam.ucECTSIVal = 1;
  					appParam.ucECTTLFlg = 1;
  					// Parsed in radix 10, so the hex text of the bytes is treated as BCD digits.
  					// For example, 00 00 00 01 00 00 becomes "000000010000", which is 10000. A
  					// nibble from A to F makes parseLong throw.
  					long allFlrLim = Long.parseLong(strFlrLim, 10);
  					if (allFlrLim>Integer.MAX_VALUE)
  					{
  						appParam.ulECTTLVal = Integer.MAX_VALUE;
  					}
  					else
  					{
  						appParam.ulECTTLVal = (int)allFlrLim;
  					}
  					LogHelper.logAppended(new StringBuilder("[0x9F7B]"), appParam.ulECTTLVal, getClass());
  				}
  				break;
  				case 0x9F08:
  				{
  					if (!fitsInto(buffer, appParam.Version, 0))
  					{
  						return -1;
  					}
  					System.arraycopy(buffer, 0, appParam.Version, 0, buffer.length);
  				}
  					break;
  				case 0xDF11:
  					if (!fitsInto(buffer, appParam.TACDefault, 0))
  					{
  						return -1;
  					}
  					System.arraycopy(buffer, 0, appParam.TACDefault, 0, buffer.length);
  					break;
  				case 0xDF12:
  					if (!fitsInto(buffer, appParam.TACOnline, 0))
  					{
  						return -1;
  					}
  					System.arraycopy(buffer, 0, appParam.TACOnline, 0, buffer.length);
  					break;
  				case 0xDF13:
  					if (!fitsInto(buffer, appParam.TACDenial, 0))
  					{
  						return -1;
  					}
  					System.arraycopy(buffer, 0, appParam.TACDenial, 0, buffer.length);
  					break;
  				case 0xDF14:
  				{
  					// The DOL array stores its length in byte 0 and the contents after it, so
  					// fitsInto reserves one slot. For example, a 5-byte DOL needs an array of at
  					// least 6 bytes.
  					byte[] temp = appParam.dDOL;
  					if (!fitsInto(buffer, temp, 1))
  					{
  						return -1;
  					}
  					temp[0] = (byte) buffer.length;
  					System.arraycopy(buffer, 0, temp, 1, buffer.length);
  				}
  					break;
  				case 0xDF15:
  		  		{		
  		  			String strFlrLim = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  					long allFlrLim = Long.parseLong(strFlrLim, 16);
  					if (allFlrLim>Integer.MAX_VALUE)
  					{
  						appParam.Threshold = Integer.MAX_VALUE;
  					}
  					else
  					{
  						appParam.Threshold = (int)allFlrLim;
  					}
  					LogHelper.logAppended(new StringBuilder("[0xDF15]"), appParam.Threshold, getClass());
  		  		}
  					break;
  				case 0xDF17:
  					// Reads the hex text as decimal. For example, byte 0x50 becomes "50", which is
  					// 50. Text that is not a decimal number in byte range makes parseByte throw.
  					appParam.TargetPer = Byte.parseByte(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
  					break;
  				case 0xDF16:
  					appParam.MaxTargetPer = Byte.parseByte(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
  					break;
  				case 0x97:
  				{
  					byte[] temp = appParam.tDOL;
  					if (!fitsInto(buffer, temp, 1))
  					{
  						return -1;
  					}
  					temp[0] = (byte) buffer.length;
  					System.arraycopy(buffer, 0, temp, 1, buffer.length);
  				}
  					break;
  				case 0xDF18:
  					// Only the first byte of the value is kept, both here and for SelFlag.
  					appParam.OnlinePinSpt = buffer[0];
  					break;
  				case 0xDF01:
  					appParam.SelFlag = buffer[0];
  					break;
  				case 0xDF19:
  				{
  					// The presence flag is set before parsing, so it is already 1 if parsing
  					// throws partway through.
  					appParam.IfContactlessOfflineTransMoneyLimitExist =1;
  					String strFlrLim1 = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  					long allFlrLim1 = Long.parseLong(strFlrLim1, 10);
  					if (allFlrLim1>Integer.MAX_VALUE)
  					{
  						appParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
  					}
  					else
  					{
  						appParam.ContactlessOfflineTransMoneyLimit = (int)allFlrLim1;
  					}
  					LogHelper.logAppended(new StringBuilder("[0xDF19]"), appParam.ContactlessOfflineTransMoneyLimit, getClass());
  				}
  					break;
  				case 0xDF20:
  				{
  					appParam.IfContactlessTransMoneyLimitExist =1;
  					String strFlrLim2 = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  					long allFlrLim2 = Long.parseLong(strFlrLim2, 10);
  					if (allFlrLim2>Integer.MAX_VALUE)
  					{
  						appParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
  					}
  					else
  					{
  						appParam.ContactlessTransMoneyLimit = (int)allFlrLim2;
  					}
  					LogHelper.logAppended(new StringBuilder("[0xDF20]"), appParam.ContactlessTransMoneyLimit, getClass());
  				}
  					break;
  				case 0xDF21:
  				{
  					appParam.IfTermDoCvmMoneyLimitExist =1;
  					String strFlrLim3 = HexUtil.bytesToHexString(buffer, 0, buffer.length);
  					long allFlrLim3 = Long.parseLong(strFlrLim3, 10);
  					if (allFlrLim3>Integer.MAX_VALUE)
  					{
  						appParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
  					}
  					else
  					{
  						appParam.TermDoCvmMoneyLimit = (int)allFlrLim3;
  					}
  					LogHelper.logAppended(new StringBuilder("[0xDF21]"), appParam.TermDoCvmMoneyLimit, getClass());
  				}
  					break;
  	  			default:
  	  				break;
  				}
  			i = tagInfo[1]+tagInfo[2];
  		}
  		
  		// aid 增加以下选项
  		appParam.RandTransSel = 1;
  		// These defaults are set for every AID, whatever the buffer contained.
  		appParam.VelocityCheck = 1;
  		appParam.FloorLimitCheck = 1;
  		appParam.TermLeastTransLimit = 10000;
  		
  		// The flag is set before the kernel add, so it is true even when that add fails.
  		PosConfig.getInstance().setAidInit(true);
  		
  		// The extended capability is applied only when smkey is exactly five bytes long and the
  		// feature flag is on. Any other length is ignored without a message.
  		if (smkey != null && smkey.length==5)
  		{
  			if (CapabilityConfig.getInstance().isSupportSetAidExCapability())
  			{
  				appParam.useATC = 1;
  				System.arraycopy(smkey, 0, appParam.ExCapability, 0,5);
  				Logger.debug(getClass(), "appParam.useATC:"+appParam.useATC);
  				HexDumpLogger.log(appParam.ExCapability, 0, appParam.ExCapability.length, new StringBuilder("appParam.ExCapability:"), getClass());
  			}
  		}
  		
  		// Applied after the loop, so a three-byte ContactTC replaces any capability taken from tag
  		// 9F33.
  		if (ContactTC != null && ContactTC.length==3)
  		{
  			if (CapabilityConfig.getInstance().isSupportSetAidCapability())
  			{
  				appParam.useTC = 1;
  				System.arraycopy(ContactTC, 0, appParam.Capability, 0,3);
  				Logger.debug(getClass(), "appParam.useTC:"+appParam.useTC);
  				HexDumpLogger.log(appParam.Capability, 0, appParam.Capability.length, new StringBuilder("appParam.Capability:"), getClass());
  			}
  		}
  		
  		Logger.debug(getClass(), "save aidParam");
  		
		Logger.debug(getClass(), "appParam contact:" + appParam.toString());
  		
  		return coreManager.EmvAddTermSptApp(appParam);
  	}
	
	
	/**
	 * Parses the same TLV layout into an EmvAppList for contactless use, with extra tags such as
	 * 9F1D, 9F66, DF8119 and DF8B02. Amounts are kept as long and are not clamped. The list is
	 * stored in EmvConfig only when overseas cards are supported; otherwise the result is parsed
	 * and thrown away. It returns 0 in both cases and -1 on a parse failure.
	 */
	public int parseContactlessAidParam(byte[] AIDParam, int AIDParamLen, byte[] ContactlessTc)
	{
		Logger.debug(getClass(), "AID[" + AIDParamLen + "]" + HexUtil.bytesToHex(AIDParam, AIDParamLen));
		EmvAppList appList = new EmvAppList();

		for (int i = 0; i < AIDParamLen;)
		{
			int[] tagInfo = TlvUtil.parseTag(AIDParam, i);
			if (tagInfo == null || tagInfo.length != 3)
			{
				return -1;
			}
			if (AIDParam.length < tagInfo[1] + tagInfo[2])
			{
				return -1;
			}
			byte[] buffer = new byte[tagInfo[2]];
			System.arraycopy(AIDParam, tagInfo[1], buffer, 0, buffer.length);

			switch (tagInfo[0])
			{
			case 0x9F06:
			{
				if (!fitsInto(buffer, appList.aid, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.aid, 0, buffer.length);
				appList.aidLen = (byte) buffer.length;
			}
			break;
			case 0x9F09:
			{
				if (!fitsInto(buffer, appList.version, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.version, 0, buffer.length);
			}
			break;
			case 0x9F33:
			{
				if (CapabilityConfig.getInstance().isSupportSetAidCapability())
				{
					if (buffer.length > 3)
					{
						System.arraycopy(buffer, 0, appList.capability, 0, 3);
					}
					else
					{
						System.arraycopy(buffer, 0, appList.capability, 0, buffer.length);
					}
					appList.useTc = 1;
					HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0x9F33]"), getClass());
				}
			}
			break;
			case 0x9F1B:
			{
				String strFlrLim = HexUtil.bytesToHexString(buffer, 0, buffer.length);
				long allFlrLim = Long.parseLong(strFlrLim, 16);
				// Unlike the contact parser, this value is not clamped to the int range.
				appList.floorLimit = allFlrLim;
				Logger.debug(getClass(), "[0x9F1B]" + appList.floorLimit);
			}
			break;
			case 0x9F7B:
			{
				String strFlrLim = HexUtil.bytesToHexString(buffer, 0, buffer.length);
				appList.ecTsiFlag = 1;
				appList.ecTsiValue = 1;
				appList.ecTtlFlag = 1;
				long allFlrLim = Long.parseLong(strFlrLim, 10);
				appList.ecTtlValue = allFlrLim;
				Logger.debug(getClass(), "[0x9F7B]" + appList.ecTtlValue);
			}
			break;
			case 0x9F08:
			{
				if (!fitsInto(buffer, appList.version, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.version, 0, buffer.length);
			}
			break;
			case 0xDF11:
				if (!fitsInto(buffer, appList.tacDefault, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.tacDefault, 0, buffer.length);
				break;
			case 0xDF12:
				if (!fitsInto(buffer, appList.tacOnline, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.tacOnline, 0, buffer.length);
				break;
			case 0xDF13:
				if (!fitsInto(buffer, appList.tacDenial, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, appList.tacDenial, 0, buffer.length);
				break;
			case 0xDF14:
			{
				byte[] temp = appList.ddol;
				if (!fitsInto(buffer, temp, 1))
				{
					return -1;
				}
				temp[0] = (byte) buffer.length;
				System.arraycopy(buffer, 0, temp, 1, buffer.length);
			}
			break;
			case 0x9F1D:
			{
				// Only the first eight bytes are kept; a shorter value fills only the front of
				// tmrd.
				if (buffer.length > 8)
				{
					System.arraycopy(buffer, 0, appList.tmrd, 0, 8);
				}
				else
				{
					System.arraycopy(buffer, 0, appList.tmrd, 0, buffer.length);
				}
				appList.useTmrd = 1;
				HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0x9F1D]"), getClass());
			}
			break;
			case 0x9F66:
			{
				// The value is cut to four bytes to fit ttq, and useTtq marks that it was
				// supplied.
				if (buffer.length > 4)
				{
					System.arraycopy(buffer, 0, appList.ttq, 0, 4);
				}
				else
				{
					System.arraycopy(buffer, 0, appList.ttq, 0, buffer.length);
				}
				appList.useTtq = 1;
				HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0x9F66]"), getClass());
			}
			break;
			case 0xDF15:
				appList.threshold = Long.parseLong(HexUtil.bytesToHexString(buffer, 0, buffer.length), 16);
				Logger.debug(getClass(), "[0xDF15]" + appList.threshold);
				break;
			case 0xDF17:
				appList.targetPer = Byte.parseByte(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
				break;
			case 0xDF16:
				appList.maxTargetPer = Byte.parseByte(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
				break;
			case 0x97:
			{
				byte[] temp = appList.tdol;
				if (!fitsInto(buffer, temp, 1))
				{
					return -1;
				}
				temp[0] = (byte) buffer.length;
				System.arraycopy(buffer, 0, temp, 1, buffer.length);
			}
			break;
			case 0xDF18:
				appList.onlinePinSupport = buffer[0];
				break;
			case 0xDF01:
				appList.selFlag = buffer[0];
				break;
			case 0xDF19:
			{
				appList.contactlessOfflineLimitExists = 1;
				long allFlrLim1 = Long.parseLong(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
				appList.contactlessOfflineTransMoneyLimit = allFlrLim1;
				Logger.debug(getClass(), "[0xDF19]" + appList.contactlessOfflineTransMoneyLimit);
			}
			break;
			case 0xDF20:
			{
				appList.contactlessTransLimitExists = 1;
				long allFlrLim2 = Long.parseLong(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
				appList.contactlessTransMoneyLimit = allFlrLim2;
				Logger.debug(getClass(), "[0xDF20]" + appList.contactlessTransMoneyLimit);
			}
			break;
			case 0xDF21:
			{
				appList.termDoCvmLimitExists = 1;
				long allFlrLim3 = Long.parseLong(HexUtil.bytesToHexString(buffer, 0, buffer.length), 10);
				appList.termDoCvmMoneyLimit = allFlrLim3;
				Logger.debug(getClass(), "[0xDF21]" + appList.termDoCvmMoneyLimit);
			}
			break;
			// Three-byte tags work here because parseTag returns int values. The short-tag parser
			// used for keys could not represent them.
			case 0xDF8119:
			{
				if (buffer.length > 1)
				{
					System.arraycopy(buffer, 0, appList.noCvm, 0, 1);
				}
				else
				{
					System.arraycopy(buffer, 0, appList.noCvm, 0, buffer.length);
				}
				appList.useNoCvmFlag = 1;

				HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0xDF8119]"), getClass());
			}
			break;
			case 0xDF8B02:
			{
				if (buffer.length > 4)
				{
					System.arraycopy(buffer, 0, appList.df8b02, 0, 4);
				}
				else
				{
					System.arraycopy(buffer, 0, appList.df8b02, 0, buffer.length);
				}
				appList.useDf8b02 = 1;
				HexDumpLogger.log(buffer, 0, buffer.length, new StringBuilder("[0xDF8B02]"), getClass());
			}
			break;
			default:
				break;
			}
			i = tagInfo[1] + tagInfo[2];
		}

		// aid 增加以下选项
		appList.randTransSel = 1;
		appList.velocityCheck = 1;
		appList.floorLimitCheck = 1;
		appList.termLeastTransLimit = 10000L;

		// Set whether or not the list is kept below.
		PosConfig.getInstance().setAidInit(true);

		if (CapabilityConfig.getInstance().isSupportOverseaCards())
		{

			// ContactlessTc is applied only on the overseas path. It must be exactly three bytes
			// long and overrides any 9F33 capability.
			if (ContactlessTc != null && ContactlessTc.length == 3)
			{
				if (CapabilityConfig.getInstance().isSupportSetAidCapability())
				{
					appList.useTc = 1;
					System.arraycopy(ContactlessTc, 0, appList.capability, 0, 3);
					Logger.debug(getClass(), "appParam.useTC:" + appList.useTc);
					HexDumpLogger.log(appList.capability, 0, appList.capability.length, new StringBuilder("appParam.Capability:"), getClass());
				}
			}

			Logger.debug(getClass(), "save aidParam");
			Logger.debug(getClass(), "appParam contactless:" + appList.toString());
			
			EmvConfig.getInstance().addEmvAid(appList);
		}

		return 0;
	}
	
	/**
	 * Parses the same two-byte-tag TLV layout as loadCapk into a PosEmvSmCapk. The algorithm tag
	 * is stored without redirecting, so calling this from loadCapk cannot loop. Unlike the RSA
	 * path, the key is never given to EmvConfig.
	 */
	public int loadSm4Capk(byte[] capkParam, int capkParamLen)
	{
		Logger.debug(getClass(), "LoadSm4CAPKParam[" + capkParamLen + "]" + HexUtil.bytesToHex(capkParam, capkParamLen));

		// 临时存放CAPK
		PosEmvSmCapk capk = new PosEmvSmCapk();
		PosEmvSmCapk smCapk = new PosEmvSmCapk();

		for (int i = 0; i < capkParamLen;)
		{
			short[] tagInfo = TlvUtil.parseShortTag(capkParam, i);
			LogHelper.logAppended(new StringBuilder("tagInfo.length="), tagInfo.length, getClass());
			if (tagInfo.length != 3)
			{
				return -1;
			}
			if (capkParam.length < tagInfo[1] + tagInfo[2])
			{
				return -1;
			}
			LogHelper.logAppended(new StringBuilder("TLVParse tagInfo[0]=")
					.append(DumpUtil.toHexString(TlvUtil.shortToBytes(tagInfo[0]), false))
					.append(" tagInfo[1]=").append(tagInfo[1]).append(" tagInfo[2]="), tagInfo[2], getClass());

			byte[] buffer = new byte[tagInfo[2]];
			System.arraycopy(capkParam, tagInfo[1], buffer, 0, buffer.length);
			Logger.debug(getClass(), "TLVParse buffer[" + DumpUtil.toHex(buffer) + "]");
			switch (tagInfo[0])
			{
			case (short) 0x9F06:
				if (!fitsInto(buffer, capk.RID, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, capk.RID, 0, buffer.length);
				break;
			case (short) 0x9F22:
				capk.KeyID = buffer[0];
				break;
			case (short) 0xDF06:
				capk.HashInd = buffer[0];
				break;
			case (short) 0xDF07:
				capk.ArithInd = buffer[0];
				break;
			case (short) 0xDF02:
				// SM2 public key: 32-byte X followed by 32-byte Y
				if (tagInfo[2] != 64)
				{
					return -1;
				}
				// Px and Py are each filled with exactly 32 bytes from the 64-byte value checked
				// above.
				System.arraycopy(buffer, 0, capk.Px, 0, 32);
				System.arraycopy(buffer, 32, capk.Py, 0, 32);
				break;
			case (short) 0xDF04:
				if (!fitsInto(buffer, capk.Exponent, 0))
				{
					return -1;
				}
				capk.ExponentLen = tagInfo[2];
				System.arraycopy(buffer, 0, capk.Exponent, 0, buffer.length);
				break;
			case (short) 0xDF05:
				if (tagInfo[2] == 8)
				{
					byte[] exDate = new byte[6];
					System.arraycopy(buffer, 2, exDate, 0, exDate.length);
					byte[] exDate1 = AsciiHexCodec.decode(exDate, 0, exDate.length, false);
					System.arraycopy(exDate1, 0, capk.ExpDate, 0, exDate1.length);
				}
				else if (tagInfo[2] == 4)
				{
					byte[] exDate = new byte[3];
					System.arraycopy(buffer, 1, exDate, 0, exDate.length);
					System.arraycopy(exDate, 0, capk.ExpDate, 0, exDate.length);
				}
				break;
			case (short) 0xDF03:
				if (!fitsInto(buffer, capk.checkSum, 0))
				{
					return -1;
				}
				System.arraycopy(buffer, 0, capk.checkSum, 0, buffer.length);
				break;
			default:
				break;
			}

			i = tagInfo[1] + tagInfo[2];
			LogUtil.log("TLVParse end i=", i, getClass());
		}
		
		// Set before the kernel add, so it stays true even when EmvAddSmCapk reports a failure.
		PosConfig.getInstance().setCapkInit(true);

		return coreManager.EmvAddSmCapk(capk);
	}

	/**
	 * Checks whether src fits into dest when copying starts at destPos. For example, 5 bytes into
	 * a 16-byte array at position 1 gives 5 <= 15, so it returns true.
	 */
	private static boolean fitsInto(byte[] src, byte[] dest, int destPos)
	{
		return src.length <= dest.length - destPos;
	}

	/**
	 * Goes through getInstance instead of this, so the core manager is initialized before any
	 * record is loaded.
	 */
	public void writeAid() {
		Logger.debug(getClass(), "writeAid() >> ");

		EmvParamManager mgr = EmvParamManager.getInstance();
		for (int i = 0; i < EncodedTables.aidRecords.length; i++) {
			final String str = EncodedTables.aidRecords[i];

			int length = str.length() / 2;
			length = LengthCalculator.lengthModulo(str, 2, length);

			byte[] data = new byte[length];
			// Each table string is decoded into the byte array before parsing; the second argument
			// is the string's character count.
			AsciiHexCodec.decodeTo(str.getBytes(), 0, str.length(), data, 0, false);
			Logger.debug(getClass(), "AID[" + i + "]" + AsciiHexCodec.encode(data, length));

			// Passes null for both capability arrays and for the key bytes, so the post-parse
			// overrides are skipped. Return codes are ignored, so one failing record does not stop
			// the ones after it.
			mgr.loadAid(data, length, null, null, null);
		}
		Logger.debug(getClass(), " END writeAid() %%%%%");
	}

	/**
	 * Decodes each table string the same way writeAid does and hands it to loadCapk. SM keys in
	 * the tables are therefore routed through the algorithm check.
	 */
	public void writeCapk() {
		Logger.debug(getClass(), "writeCapk() >> ");

		EmvParamManager mgr = EmvParamManager.getInstance();
		for (int i = 0; i < EncodedTables.capkRecords.length; i++)
		{
			final String str = EncodedTables.capkRecords[i];

			int length = str.length() / 2;
			length = LengthCalculator.lengthModulo(str, 2, length);
			byte[] data = new byte[length];
			AsciiHexCodec.decodeTo(str.getBytes(), 0, str.length(), data, 0, false);

			Logger.debug(getClass(), "CAPK[" + i + "]" + AsciiHexCodec.encode(data, length));

			// The return code is ignored, so a failed key does not stop the rest of the table from
			// loading.
			mgr.loadCapk(data, length);
		}
		Logger.debug(getClass(), " END writeCapk() %%%%%");
	}
	
	
}
