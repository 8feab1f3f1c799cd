/*
 * Mutable holder for one transaction's data. Byte arrays hold the encrypted PIN, response, card
 * data, record, TLV, session key, IV, MAC, random data and track, and strings hold the display,
 * status, error, merchant and terminal texts. Every field is public, and each accessor shown
 * assigns or returns the reference directly without copying, so a caller that changes an array it
 * passed in or got back changes the array stored here. No accessor validates or converts anything.
 */
package config3;

public class TransactionInfo {
    public byte[] encryptedPin;
    public byte[] response;
    public byte[] cardData;
    /**
     * Reached through getRecordData and setRecordData, whose names differ from the field's.
     */
    public byte[] record;
    public byte[] tlv;
    public boolean finished;
    public byte[] sessionKey;
    public byte[] iv;
    public byte[] mac;
    public byte[] randomData;
    public byte[] track;
    public String displayText;
    public String statusText;
    public String errorMessage;
    public String merchantName;
    public String terminalNo;

    /**
     * Leaves every field at its Java default: arrays and strings null, finished false.
     */
    public TransactionInfo() {
    }

    public byte[] getCardData() {
        return this.cardData;
    }

    public byte[] getTlv() {
        return this.tlv;
    }

    public byte[] getSessionKey() {
        return this.sessionKey;
    }

    public byte[] getRandomData() {
        return this.randomData;
    }

    public byte[] getMac() {
        return this.mac;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public String getTerminalNo() {
        return this.terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setEncryptedPin(byte[] encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTrack(byte[] track) {
        this.track = track;
    }

    public byte[] getEncryptedPin() {
        return this.encryptedPin;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getTrack() {
        return this.track;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setRecordData(byte[] record) {
        this.record = record;
    }

    public void setCardData(byte[] cardData) {
        this.cardData = cardData;
    }

    public byte[] getIv() {
        return this.iv;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public void setTlv(byte[] tlv) {
        this.tlv = tlv;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }

    public byte[] getResponse() {
        return this.response;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getRecordData() {
        return record;
    }
}
