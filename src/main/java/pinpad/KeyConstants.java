/*
 * Holds pinpad key-index ranges, key-length codes, mode flags and limits, and maps raw keypad
 * codes to KeyCode bytes. Key indexes fall into two ranges. getKeyLength reports 1 for an index in
 * the upper range and 0 otherwise. getRealIndex shifts an index into the upper range when the
 * length code is 1. KEY_CAPACITY is fixed when the class loads by calling isFirmwareSupported, so
 * first use of this class can query the firmware through Ddi.
 */
package pinpad;

import android.os.Build;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import util3.Logger;

public class KeyConstants {
    public static final int MKEY_TYPE = 0;

    public static final int WKEY_TYPE = 1;

    public static final int DES_ALGO = 0;

    public static final int MKEY_INDEX_LIMIT = 101;

    /**
     * Equals 102. Master-key indexes from here up form the upper range in getKeyLength and
     * getRealIndex.
     */
    public static final int MKEY_INDEX_MAX = MKEY_INDEX_LIMIT + 1;

    public static final int WKEY_INDEX_MAX = 203;

    public static final int KEY_LENGTH_DES = 0;

    public static final int INDEX_LIMIT_LOW = 127;

    public static final int INDEX_LIMIT_HIGH = 128;

    public static final int BYTE_MASK = 0xFF;

    public static final int SHORT_KEY_LENGTH = 20;

    public static final int LONG_KEY_LENGTH = 100;

    /**
     * Evaluated once at class load: 100 when isFirmwareSupported returns true, otherwise 20.
     */
    public static final int KEY_CAPACITY = isFirmwareSupported() ? LONG_KEY_LENGTH : SHORT_KEY_LENGTH;

    public static final int KEY_TYPE_COUNT = 4;

    public static final int SLOT_FIRST = 0x00;

    public static final int SLOT_SECOND = 0x01;

    public static final int SLOT_THIRD = 0x02;

    public static final int SLOT_FOURTH = 0x03;


    public static final int MODE_ENCRYPT = 0;

    public static final int MODE_DECRYPT = 1;

    public static final int TIMEOUT_SECONDS = 80;

    public static final int MAX_PIN_LENGTH = 127;

    /**
     * Maps keypad position codes to KeyCode bytes. Codes 1-9 give ASCII digits, so 7 gives '0'+7 =
     * 0x37, and 11 gives '0'. Codes 10 and 12 give star and hash, 13 gives cancel, 14 gives no key
     * and 15 gives enter. Any other code returns 0.
     */
    public static byte getKeyCode(int keyCode) {
        switch(keyCode) {
            case 10:
                return KeyCode.STAR;

            case 12:
                return KeyCode.HASH;

            case 13:
                return KeyCode.CANCEL;

            case 14:
                return KeyCode.KEY_NONE;

            case 15:
                return KeyCode.ENTER;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return (byte) ('0' + keyCode);

            case 11:
                return (byte) '0';
        }
        return 0;
    }



    /**
     * For master keys, an index of 102 or more gives 1; for other key types, 128 or more gives 1;
     * anything else gives 0. So work-key index 130 gives 1 and 100 gives 0.
     */
    public static int getKeyLength(int keyType, int index) {
        Logger.log("getKeyLength keyType is {},in realIndex = {}",keyType==MKEY_TYPE?"mkey":"wkey",index);
        if (keyType == MKEY_TYPE) {
            if (index >= MKEY_INDEX_MAX) {
                return 1;
            }
        } else {
            if (index >= INDEX_LIMIT_HIGH) {
                return 1;
            }
        }
        Logger.log("getKeyLength keyType is {},in realIndex = {}",keyType==MKEY_TYPE?"mkey":"wkey",index);
        return 0;
    }

    /**
     * Adds 102 for master keys, or 128 for other types, only when keyLength is 1. For example,
     * work-key index 5 with length 1 becomes 133. The log labels length 0 as DES and any other
     * length as 3DES.
     */
    public static int getRealIndex(int keyType, int keyLength, int index) {
        int realIndex = index;
        if (keyType == MKEY_TYPE) {
            if (keyLength == 1) {
                realIndex = index + MKEY_INDEX_MAX;
            }
        } else {
            if (keyLength == 1) {
                realIndex = index + INDEX_LIMIT_HIGH;
            }
        }
        Logger.log("getRealIndex keyType is {},keyLength is {},in index = {},out index = {}",keyType==MKEY_TYPE?"mkey":"wkey",keyLength==KEY_LENGTH_DES?"DES":"3DES",index,realIndex);
        return realIndex;
    }


    /**
     * Model N3 returns true without a firmware query. Otherwise a nonzero status from the Ddi call
     * gives false.
     */
    public static boolean isFirmwareSupported() {
        byte[] firmWarVer = new byte[64];

        // 判断是否为N3
        if (Build.MODEL.equalsIgnoreCase("N3")) {
            return true;
        }

        int sdiRetVal = Ddi.ddi_sys_get_firmwarever(firmWarVer, 2);
        // 获取失败，返回false
        if (sdiRetVal != 0) {
            return false;
        }
        byte[] firmWarVer2 = new byte[17];
        System.arraycopy(firmWarVer, 0, firmWarVer2, 0, 17);
        // Bytes 8 to 13 of the version buffer are parsed as a six-digit decimal and compared with
        // 170306.
        int fwVer = Integer.parseInt(new String(Arrays.copyOfRange(firmWarVer2, 8, 14)));
        return fwVer >= 170306 ? true : false;
    }
}
