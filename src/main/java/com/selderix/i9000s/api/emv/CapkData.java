/*
 * Holds one record of four hex values under tags 9F06, DF33, DF34 and DF35 and encodes them as
 * inner TLVs inside a 7F11 TLV. The field defaults make a complete record, so formTLVFormat()
 * works before any setter is called.
 */
package com.selderix.i9000s.api.emv;

public class CapkData {
    private String strRid_9F06 = "A000000004";
    private String strIndex_DF33 = "FA";
    private String strMode_DF34 = "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D";
    private String strExp_DF35 = "03";

    /**
     * Unlike the AmexAidData helper, this one handles long values: 128 to 255 bytes get an 81
     * length prefix, and more than 255 bytes get 82 with a padding 0. For example, a 144-byte
     * value gives length 8190, and 16 to 127 bytes take the bare two-digit count.
     */
    private String formTLVFormat(String str, String tag){
        String ret;
        String length;
        if(str.isEmpty()){
            ret = tag + "00";
            return ret;
        }
        length = Integer.toHexString(str.length() / 2);
        if(length.length() < 2){
            length = "0" + length;
        }else if((str.length() / 2) >= 128 && (str.length() /2) <= 255){
            length = "81" + length;
        }else if((str.length() / 2) > 255){
            length = "820" + length;
        }
        ret = tag + length + str;
        return ret;
    }

    public String getStrExp_DF35() {
        return strExp_DF35;
    }

    public String getStrIndex_DF33() {
        return strIndex_DF33;
    }

    public String getStrMode_DF34() {
        return strMode_DF34;
    }

    public String getStrRid_9F06() {
        return strRid_9F06;
    }

    public void setStrExp_DF35(String str) {
        strExp_DF35 = str;
    }

    public void setStrIndex_DF33(String str) {
        strIndex_DF33 = str;
    }

    public void setStrMode_DF34(String str) {
        strMode_DF34 = str;
    }

    public void setStrRid_9F06(String str) {
        strRid_9F06 = str;
    }

    public String formTLVFormat(){
        String str = "";
        str = str + formTLVFormat(strRid_9F06, "9F06");
        str = str + formTLVFormat(strIndex_DF33, "DF33");
        str = str + formTLVFormat(strMode_DF34, "DF34");
        str = str + formTLVFormat(strExp_DF35, "DF35");
        // The outer length always takes the 81 or 82 form, even for records of 127 bytes or fewer;
        // e.g. a 100-byte body gives 7F118164.
        if((str.length() / 2) <= 255){
            str = "7F1181" +
                    Integer.toHexString(str.length() / 2) +
                    str;
        }else {
            str = "7F11820" +
                    Integer.toHexString(str.length() / 2) +
                    str;
        }
        return str;
    }
}
