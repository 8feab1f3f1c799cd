/*
 * Holds one DRL entry, an index plus transaction, CVM and floor limits as hex strings, and encodes
 * it as hex TLV. The isDefault flag picks both the limit tags and the framing: a default entry
 * returns its TLVs bare, while a non-default one returns them wrapped in a 3F02 TLV.
 */
package com.selderix.i9000s.api.emv;

public class AmexDRL {
    String index;
    Boolean isDefault;
    String TransLimit;
    String CVMLimit;
    String FloorLimit;
    /**
     * Every field starts set, so formTLVFormat() can run before any setter; each limit starts as
     * twelve zero digits, six bytes once encoded.
     */
    public AmexDRL(){
        index = "00";
        isDefault = false;
        TransLimit  = "000000000000";
        CVMLimit = "000000000000";
        FloorLimit = "000000000000";
    }

    /**
     * Same encoding as the AmexAidData helper: tag, two-digit lowercase hex byte count, then
     * value; an empty value gives the tag plus 00.
     */
    private String formTLVFormat(String str, String tag){
        String ret;
        String length;
        if(str.isEmpty()){
            ret = tag + "00";
            return ret;
        }
        length = Integer.toHexString(str.length() / 2);
        if (length.length()<2) {
            length = "0" + length;
        }
        ret = tag + length + str;
        return ret;
    }

    public String getCVMLimit() {
        return CVMLimit;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public String getFloorLimit() {
        return FloorLimit;
    }

    public String getIndex() {
        return index;
    }

    public String getTransLimit() {
        return TransLimit;
    }

    public void setCVMLimit(String CVMLimit) {
        this.CVMLimit = CVMLimit;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public void setFloorLimit(String floorLimit) {
        FloorLimit = floorLimit;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setTransLimit(String transLimit) {
        TransLimit = transLimit;
    }

    public String formTLVFormat(){
        String str = "";
        str = str + formTLVFormat(index, "DF07");
        // getDefault() returns a Boolean, so a null passed to setDefault throws
        // NullPointerException when it is unboxed here.
        if(getDefault()){
            str = str + formTLVFormat(TransLimit, "9F92811D");
            str = str + formTLVFormat(CVMLimit, "9F92811E");
            str = str + formTLVFormat(FloorLimit, "9F92811F");
            // the default DRL is wrapped in 3F01 by the caller
            return str;
        }else {
            // Non-default entries use the 9F92812x tags, while default entries use 9F92811x.
            str = str + formTLVFormat(TransLimit, "9F92812D");
            str = str + formTLVFormat(CVMLimit, "9F92812E");
            str = str + formTLVFormat(FloorLimit, "9F92812F");
        }
        // Example with default values: DF070100 is 4 bytes and each limit TLV is 4+1+6 = 11 bytes,
        // so the body is 37 bytes and the result starts 3F0225.
        return formTLVFormat(str, "3F02");
    }
}
