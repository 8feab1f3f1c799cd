/*
 * Holds the data of one card operation as exchanged in JSON: an identifier, three track strings,
 * the issuer name, the PAN and its hash. It also holds the outcome fields: receipt, success flag,
 * and ARIA error code and message. Every field is a string, set one at a time through setters or
 * copied all at once by the copy constructor, and Gson maps each one by its serialized name.
 * toString prints all of them in an order that differs from the declaration order.
 */
package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocalEcr {

    @Expose @SerializedName("UUID") private String uuid;
    @Expose @SerializedName("track1") private String track1;
    @Expose @SerializedName("track2") private String track2;
    @Expose @SerializedName("track3") private String track3;
    @Expose @SerializedName("ISSUER_NAME") private String issuerName;
    @Expose @SerializedName("PAN_HASH") private String panHash;
    @Expose @SerializedName("PAN") private String pan;

    /**
     * Outcome fields, kept apart from the card-input fields above.
     */
    @Expose @SerializedName("RECEIPT") private String receipt;
    @Expose @SerializedName("SUCCESS") private String success;
    @Expose @SerializedName("ARIA_ERR_CODE") private String ariaErrCode;
    @Expose @SerializedName("ARIA_ERR_MESSAGE") private String ariaErrMessage;

    /**
     * Copy constructor that accepts null: a null source returns early and leaves every field null,
     * the same as the no-argument constructor. Otherwise each of the eleven fields is assigned
     * from the source, and since they are Strings the copy shares no mutable state with it.
     */
    public LocalEcr(LocalEcr ecr){
        if(ecr == null) return;

        this.uuid = ecr.uuid;
        this.track1 = ecr.track1;
        this.track2 = ecr.track2;
        this.track3 = ecr.track3;
        this.issuerName = ecr.issuerName;
        this.panHash = ecr.panHash;
        this.pan = ecr.pan;

        this.receipt = ecr.receipt;
        this.success = ecr.success;
        this.ariaErrCode = ecr.ariaErrCode;
        this.ariaErrMessage = ecr.ariaErrMessage;
    }

    /**
     * Leaves all fields null, to be filled by setters or by Gson.
     */
    public LocalEcr() {}

    public String getAriaErrCode() {
        return ariaErrCode;
    }

    public String getAriaErrMessage() {
        return ariaErrMessage;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getPan() {
        return pan;
    }

    public String getPanHash() {
        return panHash;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSuccess() {
        return success;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Prints all eleven fields, with panHash and pan last; a null field prints as "null", and the
     * label reads LocalECR.
     */
    @Override
    public String toString() {
        return "LocalECR(uuid=" + this.getUuid() + ", track1=" + this.getTrack1() + ", track2=" + this.getTrack2() + ", track3=" + this.getTrack3() + ", issuerName=" + this.getIssuerName() + ", receipt=" + this.getReceipt() + ", success=" + this.getSuccess() + ", ariaErrCode=" + this.getAriaErrCode() + ", ariaErrMessage=" + this.getAriaErrMessage() + ", panHash=" + this.getPanHash() + ", pan=" + this.getPan() + ")";
    }

    public void setAriaErrCode(final String ariaErrCode) {
        this.ariaErrCode = ariaErrCode;
    }

    public void setAriaErrMessage(final String ariaErrMessage) {
        this.ariaErrMessage = ariaErrMessage;
    }

    public void setIssuerName(final String issuerName) {
        this.issuerName = issuerName;
    }

    public void setPan(final String pan) {
        this.pan = pan;
    }

    public void setPanHash(final String panHash) {
        this.panHash = panHash;
    }

    public void setReceipt(final String receipt) {
        this.receipt = receipt;
    }

    public void setSuccess(final String success) {
        this.success = success;
    }

    public void setTrack1(final String track1) {
        this.track1 = track1;
    }

    public void setTrack2(final String track2) {
        this.track2 = track2;
    }

    public void setTrack3(final String track3) {
        this.track3 = track3;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

}
