/*
 * Lists five AES DUKPT key types, each with a fixed integer code from 0x00 to 0x04 in declaration
 * order, returned by getCode.
 */
package pinpad;

public enum DukptAesKeyType {
    DUKPT_AES_MODE_KEY_TYPE_2TDEA(0x00),
    DUKPT_AES_MODE_KEY_TYPE_3TDEA(0x01),
    DUKPT_AES_MODE_KEY_TYPE_AES128(0x02),
    DUKPT_AES_MODE_KEY_TYPE_AES192(0x03),
    DUKPT_AES_MODE_KEY_TYPE_AES256(0x04),

    ;
    public int code;

    DukptAesKeyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
