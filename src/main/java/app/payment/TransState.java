/*
 * Holds the mutable state of one card transaction as public fields with matching setters and
 * getters, covering amounts, card data, PIN details, EMV options, kernel results and display text.
 * Most accessors read or write their own field, but several getters expose a field under another
 * name, such as getIcResult for errorMessage and getNextMsgId for flowType, so check which setter
 * feeds a getter before changing either. setErrorCode and setLastErrCode both update lastErrCode,
 * yet only setLastErrCode also forwards the code to the PBOC service. The two static ints are
 * shared by every instance.
 */
package app.payment;

import android.content.Context;

import com.tormerix.services.ServiceManager;

/**
 * 交易状态
 */
public class TransState {
    public int transType;
    /**
     * Static, so one value is shared by every TransState, and a change made for one transaction is
     * seen by all the others.
     */
    public static int sharedFlag = 1;
    public static int sharedCounter = 0;
    public String cardNo;
    public int retryCount = 0;
    public int workMode = WorkModes.DEFAULT_WORK_MODE;
    public String displayText = "";

    /**
     * 金额带“.”
     */
    public String amount = "0.00";
    public String pinCode;
    public int pinLength;
    public int maxLength = 16;
    public byte[] keyData;
    public int lastErrCode;

    /**
     * These flags default to false except enabled, which starts true; each has a plain setter and
     * an is-getter.
     */
    public boolean online = false;
    public boolean pinRequired = false;
    public int cardMode = 1;
    public String balance = "0.00";
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean success = false;
    public boolean enabled = true;
    public String responseData;
    public String merchantName;
    public String serialNo;
    public boolean needSign = false;

    public TransState(Context context) {
    }


    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * Also forwards the error code to the PBOC service.
     */
    public void setLastErrCode(int lastErrCode) {
        this.lastErrCode = lastErrCode;
        // The field is assigned before the service call, so it keeps the new code even if that
        // call fails; any exception is caught and printed, so callers never see a failure from the
        // forward.
        try {
			ServiceManager.getInstence().getPboc().setLastErrCode(lastErrCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Stores any string as given, with no parsing or format check; the default text is 0.00.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setCardMode(int cardMode) {
        this.cardMode = cardMode;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * cardReadResult is declared further down, but instance fields are visible throughout the
     * class, and it starts as null.
     */
    public void setCardReadResult(TransactionIntent cardReadResult) {
        this.cardReadResult = cardReadResult;
    }

    public String getResponseData() {
        return this.responseData;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getDisplayText() {
        return displayText;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public boolean isOnline() {
        return online;
    }

    public String getAmount() {
        return amount;
    }
    public String getPinCode() {
        return pinCode;
    }

    public int getLastErrCode() {
        return lastErrCode;
    }
    public int getPinLength() {
        return pinLength;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public int getTransType() {
        return transType;
    }

    public int getCardMode() {
        return cardMode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getWorkMode() {
        return workMode;
    }

    /**
     * 金额带“.”
     */
    public String getBalance() {
        return balance;
    }

    public TransactionIntent getCardReadResult() {
        return cardReadResult;
    }

    /**
     * Field initializers run in declaration order before the constructor body, wherever they sit
     * among the methods, so this field and those below hold their defaults once construction ends.
     */
    public TransactionIntent cardReadResult = null;

    /**
     * Defaults to 0 without decimals, unlike amount and balance, which default to 0.00.
     */
    public String otherAmount = "0";
    public TransactionIntent intent;
    public boolean supportEc = false;
    public boolean forceOnline = false;
    public boolean supportPbocFirst = false;
    public boolean supportZeroAmount = false;
    /**
     * contactlessStartType, errorCode, flowType, funType and resultCode all start at 0 until they
     * are set.
     */
    public int contactlessStartType;
    public int errorCode;
    /**
     * Starts as an empty string rather than null, so getIcResult returns an empty string before
     * any setErrorMessage call, while message and responseCode start as null.
     */
    public String errorMessage = "";
    public String message;
    public int resultCode;
    public String responseCode;
    public String cardBrand;
    public String cardSeqNum;
    public String track2;
    public String track2Hex;
    public int flowType;
    public int funType;
    public boolean exceptionFlag = false;
    public boolean ecIssuerAuth = false;
    public byte[] scriptResult;
    /**
     * appSelectMode, needAmount, specialCard and cardAllowed have getters but no setters in this
     * class, so they change only by assigning the public field.
     */
    public int appSelectMode = 0;
    public boolean needAmount = true;
    public boolean specialCard = false;
    public boolean cardAllowed = true;
    /**
     * amountText and extraInfo start as null and are written in this class only by the two clear
     * methods.
     */
    public String amountText;
    public String extraInfo;

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    /**
     * Reader of the card in use: TransactionIntent.DEVICE_FLAG_ICC, _SWIPE, _NFC or _MANUAL.
     */
    public int deviceFlag;

    /**
     * Stores any int without checking it against the flags named for this field.
     */
    public void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    /**
     * intent and cardReadResult are separate TransactionIntent fields, and setIntent does not
     * touch cardReadResult.
     */
    public void setIntent(TransactionIntent intent) {
        this.intent = intent;
    }

    public void setSupportEc(boolean supportEc) {
        this.supportEc = supportEc;
    }

    public boolean isEcSupported() {
        return supportEc;
    }

    /**
     * Gives the same result as isEcSupported, since both return supportEc.
     */
    public boolean isEcashEnabled() {
        return supportEc;
    }

    /**
     * True only when EC is supported and online is not forced; for example, supportEc true with
     * forceOnline true gives false.
     */
    public boolean isEcashQuickPay() {
        return supportEc && !forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isForcedOnline() {
        return forceOnline;
    }

    /**
     * Always the negation of isForcedOnline.
     */
    public boolean isUnforcedOnline() {
        return !forceOnline;
    }

    public void setSupportPbocFirst(boolean supportPbocFirst) {
        this.supportPbocFirst = supportPbocFirst;
    }

    public void setSupportZeroAmount(boolean supportZeroAmount) {
        this.supportZeroAmount = supportZeroAmount;
    }

    public void setContactlessStartType(int contactlessStartType) {
        this.contactlessStartType = contactlessStartType;
    }

    public void setErrorCode(int errorCode) {
        // Writes lastErrCode directly instead of calling setLastErrCode, so the PBOC service is
        // not told of this code, although getLastResult and getLastErrCode then return it.
        this.errorCode = errorCode;
        this.lastErrCode = errorCode;
    }

    /**
     * The last kernel result stored by setErrorCode.
     */
    public int getLastResult() {
        // setLastErrCode writes the same field, so the result comes from whichever of the two
        // setters ran last.
        return lastErrCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The IC result text is the kernel result text stored by setErrorMessage ("approval" ...).
     */
    public String getIcResult() {
        return errorMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns responseCode as set by setResponseCode, and null until then.
     */
    public String getF39RetCode() {
        return responseCode;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    /**
     * Reads the same field as getCardNo.
     */
    public String getCardNumber() {
        return cardNo;
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.cardSeqNum = cardSeqNum;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack2Hex(String track2Hex) {
        this.track2Hex = track2Hex;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    /**
     * The next message of the flow is the flow type set last.
     */
    public int getNextMsgId() {
        return flowType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public void setExceptionFlag(boolean exceptionFlag) {
        this.exceptionFlag = exceptionFlag;
    }

    /**
     * Reads exceptionFlag, which is set through setExceptionFlag and defaults to false.
     */
    public boolean hasEcExceptionFile() {
        return exceptionFlag;
    }

    public void setEcIssuerAuth(boolean ecIssuerAuth) {
        this.ecIssuerAuth = ecIssuerAuth;
    }

    public void setScriptResult(byte[] scriptResult) {
        this.scriptResult = scriptResult;
    }

    /**
     * Returns the array stored by setScriptResult, and null until then.
     */
    public byte[] getIssuerScript() {
        return scriptResult;
    }

    public int getAppSelectMode() {
        return appSelectMode;
    }

    public boolean getNeedAmount() {
        return needAmount;
    }

    public boolean isSpecialCard() {
        return specialCard;
    }

    public boolean isCardAllowed() {
        return cardAllowed;
    }

    /**
     * Despite the name, stores the given text as amountText, so passing null leaves the field
     * null.
     */
    public void clearAmountText(String text) {
        this.amountText = text;
    }

    /**
     * Likewise stores the given text as extraInfo rather than resetting it.
     */
    public void clearExtraInfo(String info) {
        this.extraInfo = info;
    }

    /**
     * Initialized from TransConstants.STATUS_IDLE at construction; setStatus then replaces it with
     * any int, unchecked.
     */
    public int status = TransConstants.STATUS_IDLE;

    public void setStatus(int status) {
        this.status = status;
    }

}
