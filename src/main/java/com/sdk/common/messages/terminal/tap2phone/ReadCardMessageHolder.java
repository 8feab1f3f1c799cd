/*
 * Wraps one ReadCardMessage, created with the holder, and passes each setter straight to the
 * matching setter on it, so card-read results can be filled in field by field and then taken out
 * whole. Every setter writes into that same instance, so a later call for a field replaces the
 * earlier value and other fields are kept.
 */
package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.ReadCardMessage;

public class ReadCardMessageHolder {

    private ReadCardMessage message = new ReadCardMessage();
    public void setErrorCode(String errorCode) {
        message.setErrorCode(errorCode);
    }

    public void setAid(String AID) {
        message.setAID(AID);
    }

    public void setAip(String AIP) {
        message.setAIP(AIP);
    }

    public void setAppLabel(String appLabel) {
        message.setAppLabel(appLabel);
    }

    public void setCountry(String country) {
        message.setCountry(country);
    }

    public void setEncryptedCardData(String encryptedCardData) {
        message.setEncryptedCardData(encryptedCardData);
    }

    public void setEntryMode(String entryMode) {
        message.setEntryMode(entryMode);
    }

    public void setPanMasked(String panMasked) {
        message.setPanMasked(panMasked);
    }

    public void setPanSn(String panSn) {
        message.setPanSn(panSn);
    }

    public void setFormFactor(String formFactor) {
        message.setFormFactor(formFactor);
    }

    public void setAppPrefName(String appPrefName) {
        message.setAppPrefName(appPrefName);
    }

    public void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        message.setIssuerCodeTableIndex(issuerCodeTableIndex);
    }

    public void setCurrency(String currency) {
        message.setCurrency(currency);
    }

    /**
     * Returns the wrapped field itself, so setters called after this still change the returned
     * message.
     */
    public ReadCardMessage getMessage() {
        return message;
    }

}
