/*
 * Collects one transaction's state in public fields: strings for type, amount, currency, merchant,
 * terminal, date, time and authorization values, plus key parameters, a challenge, a
 * transaction-type byte, the card entry mode, the TLV database, terminal and PIN configuration, a
 * process result and an outcome. Every field has a getter, and all but one also have a setter. The
 * class only holds values; it enforces no order of calls and no relationships between fields.
 */
package app.emv4;

import app.crypto.CryptoParams;

/**
 * 交易上下文
 */
public class TransactionContext {
    // cancelled
    public boolean cancelled = false;
    // finished
    public boolean finished = false;
    // online required
    public boolean online;
    /**
     * These strings are stored exactly as given, and nothing here parses or checks the amount,
     * date or time formats, so callers must agree on them.
     */
    public String type;
    public String amount;
    public String currency;
    public String merchantId;
    public String time;
    public String date;
    public String terminalId;
    public String authCode;
    public String stan;
    
    /**
     * setKeyInfo stores the same object it is passed.
     */
    public CryptoParams keyInfo;
    // challenge
    public byte[] challenge;
    // trans type
    public byte transType;
    // card info
    public EmvEntryMode cardInfo;
    // result
    public ProcessResult processResult;
    // tlv db
    public TlvDatabase tlvDb;
    // terminal config
    public TerminalConfig terminalConfig;
    // pin config
    public PinConfig pinConfig;
    // result
    public Outcome outcome;
    // contactless transit kernel
    public boolean contactlessTransitKernel;

    public boolean isOnline() {
        return online;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * contactlessTransitKernel has only this getter; it starts false and changes only through a
     * direct field write.
     */
    public boolean isContactlessTransitKernel() {
        return contactlessTransitKernel;
    }

    public boolean isFinished() {
        return finished;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setKeyInfo(CryptoParams keyInfo) {
        this.keyInfo = keyInfo;
    }

    public CryptoParams getKeyInfo() {
        return keyInfo;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTerminalConfig(TerminalConfig terminalConfig) {
        this.terminalConfig = terminalConfig;
    }

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    public void setTlvDb(TlvDatabase tlvDb) {
        this.tlvDb = tlvDb;
    }

    public void setPinConfig(PinConfig pinConfig) {
        this.pinConfig = pinConfig;
    }

    public String getCurrency() {
        return currency;
    }

    public TerminalConfig getTerminalConfig() {
        return terminalConfig;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getStan() {
        return stan;
    }

    /**
     * transType is a signed byte, so codes from 0x80 up come back negative here.
     */
    public byte getTransType() {
        return transType;
    }

    public void setCardInfo(EmvEntryMode cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setProcessResult(ProcessResult processResult) {
        this.processResult = processResult;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * The caller's array is kept, so changing it afterward changes what getChallenge returns.
     */
    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getDate() {
        return date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public EmvEntryMode getCardInfo() {
        return cardInfo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ProcessResult getProcessResult() {
        return processResult;
    }

    /**
     * tlvDb, terminalConfig and pinConfig start null and are never created in this class, so their
     * getters return null until a setter or field write supplies an object.
     */
    public TlvDatabase getTlvDb() {
        return tlvDb;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public PinConfig getPinConfig() {
        return pinConfig;
    }

    public String getAmount() {
        return amount;
    }
}
