/*
 * Builds the JSON body of the CA hello and init calls, and Gson writes each public field under its
 * SerializedName key. The setters for serial number, version, phone and IMEI list replace null
 * with an empty value. Those keys are then present with an empty value rather than left out, since
 * Gson drops null fields by default. posPem and schema are stored as given.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import java.util.Arrays;

public class CAInitRequestMessage {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("sn")
    public String serialNumber;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("vsn")
    public String versionString;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("schema")
    public String schema;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("pos-pem")
    public String posPem;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("imeis")
    public String[] imeis;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("phone")
    public String phone;

    public CAInitRequestMessage() {
    }

    public void setSchema(BaseTap2PhoneOnboarding.Mode mode) {
        // Copies the string carried by the mode; a null mode throws NullPointerException.
        schema = mode.value;
    }

    public void setPhone(String phone) {

        this.phone = (phone == null) ? "" : phone;

    }

    public void setImeis(String[] imeis) {

        if(imeis == null){
            // A null list becomes an array holding one empty string, so the JSON carries a
            // one-element array rather than no imeis key at all.
            this.imeis = new String[]{""};
        } else {
            this.imeis = imeis;
        }
    }

    public String[] getImeis() {
        return imeis;
    }

    public String getPhone() {
        return phone;
    }

    public void setPosPem(String posPem) {
        this.posPem = posPem;
    }

    public String getPosPem() {
        return posPem;
    }

    public void setSerialNumber(String sn) {
        if (sn == null) {
            this.serialNumber = "";
        } else {
            this.serialNumber = sn;
        }
    }

    public String getSchema() {
        return schema;
    }

    public void setVersionString(String vsn) {
        if (vsn == null) {
            this.versionString = "";
        } else {
            this.versionString = vsn;
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersionString() {
        return versionString;
    }

    @Override
    public String toString() {
        return "CAInitRequestMessage{" +
                "sn='" + serialNumber + '\'' +
                ", vsn='" + versionString + '\'' +
                ", schema='" + schema + '\'' +
                ", posPem='" + posPem + '\'' +
                ", imeis=" + Arrays.toString(imeis) +
                ", phone='" + phone +
                '\'' +
                '}';
    }

    /**
     * Leaves every field null, like the no-argument constructor; the int argument is not read.
     */
    public CAInitRequestMessage(int i) {
    }
}
