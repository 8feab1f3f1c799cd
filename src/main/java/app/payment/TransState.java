package app.payment;

import android.content.Context;

import com.tormerix.services.ServiceManager;

/**
 * 交易状态
 */
public class TransState {
    public int transType;
    /**
     * Both fields are static, so every TransState shares one value and creating a new instance
     * does not reset them.
     */
    public static int sharedFlag = 1;
    public static int sharedCounter = 0;
    public String cardNo;
    public int retryCount = 0;
    /**
     * Every field starts at its declared default; the constructor assigns nothing.
     */
    public int workMode = WorkModes.DEFAULT_WORK_MODE;
    public String displayText = "";

    /**
     * 金额带“.”
     */
    public String amount = "0.00";
    /**
     * The PIN is held as a plain String until the field is overwritten.
     */
    public String pinCode;
    public int pinLength;
    public int maxLength = 16;
    /**
     * The setter and getter share the caller's array with no copy, so later changes to it show
     * through.
     */
    public byte[] keyData;
    public int lastErrCode;

    public boolean online = false;
    public boolean pinRequired = false;
    /**
     * Starts at 1, not 0.
     */
    public int cardMode = 1;
    /**
     * Uses the same decimal-point string form as amount, for example "0.00".
     */
    public String balance = "0.00";
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean success = false;
    public boolean enabled = true;
    public String responseData;
    public String merchantName;
    public String serialNo;
    public boolean needSign = false;

    /**
     * The Context parameter is unused.
     */
    public TransState(Context context) {
    }


    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * Also forwards the error code to the PBOC service.
     */
    public void setLastErrCode2(int lastErrCode) {
        this.lastErrCode = lastErrCode;
        // The field is set before this call, so it keeps the new code even if forwarding fails.
        // Any exception is only printed, never rethrown.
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
     * Declared after its accessors. It stays null until setCardReadResult is called.
     */
    public TransactionIntent cardReadResult = null;

}
