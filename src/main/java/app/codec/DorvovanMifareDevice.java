/*
 * Implements MifareDevice by forwarding each call to the static native bindings in
 * CardsJni.instance and logging the native result. Native code 1 means success; the int methods
 * turn it into 0 (readValue instead returns the value read) and any other code into -1. Methods
 * that take 0/1 flags, a key, a command or a block count reject bad values with -2, or null for
 * readBlock, before any native call. Small integers go to the native side as digit characters made
 * by Character.forDigit.
 */
package app.codec;

import android.content.Context;

import com.dorvovan.libcards.CardsJni;

import java.util.Arrays;

import util3.Logger;

public class DorvovanMifareDevice implements MifareDevice {
    /**
     * The context is not stored; every call goes through the static CardsJni.instance.
     */
    public DorvovanMifareDevice(Context context) {
    }

    @Override // app.codec.MifareDevice
    public byte[] getOriginalitySignature() {
        // 128-byte output buffer; the native call reports the real length in pOutLen[0].
        byte[] pmsg = new byte[128];
        int[] pOutLen = new int[2];
        int result = CardsJni.instance.sdkRFMFPGetOriginalitySig(pmsg, pOutLen);
        Logger.debug("sdkRFMFPGetOriginalitySig ret:{}  dstLen:{}", Integer.valueOf(result), Integer.valueOf(pOutLen[0]));
        if (result == 1) {
            // Trims to the reported length, e.g. pOutLen[0] = 56 gives a 56-byte array; a length
            // above 128 pads with zeros and a negative one throws, as Arrays.copyOf does.
            byte[] tmp = Arrays.copyOf(pmsg, pOutLen[0]);
            return tmp;
        }
        return null;
    }

    @Override // app.codec.MifareDevice
    public int deselect() {
        int result = CardsJni.instance.sdkRFMFPDeselect();
        Logger.debug("sdkRFMFPDeselect ret:{}", Integer.valueOf(result));
        // Native success code 1 becomes 0 and any other code becomes -1, as in every int method
        // here except readValue.
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public byte[] getVersion() {
        byte[] pmsg = new byte[128];
        int[] pOutLen = new int[2];
        int result = CardsJni.instance.sdkRFMFPGetVersion(pmsg, pOutLen);
        Logger.debug("sdkRFMFPGetVersion ret:{}  dstLen:{}", Integer.valueOf(result), Integer.valueOf(pOutLen[0]));
        if (result == 1) {
            // Same trimming as getOriginalitySignature: only the first pOutLen[0] bytes are
            // returned.
            byte[] tmp = Arrays.copyOf(pmsg, pOutLen[0]);
            return tmp;
        }
        return null;
    }

    @Override // app.codec.MifareDevice
    public int resetAuth() {
        int result = CardsJni.instance.sdkRFMFPResetAuth();
        Logger.debug("MPResetAuth ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int readValue(short BNr) {
        int[] pOutLen = new int[2];
        int ret = CardsJni.instance.sdkRFMFPReadValue(BNr, pOutLen);
        Logger.debug("sdkRFMFPWriteValue ret:{}", Integer.valueOf(ret));
        // Returns the value from pOutLen[0] on success and -1 otherwise, so a value of -1 cannot
        // be told apart from failure by the return alone.
        return ret == 1 ? pOutLen[0] : -1;
    }

    @Override // app.codec.MifareDevice
    public int writeBlock(short BNr, int blockNum, int cmdNoMac, int dataPlain, byte[] inDat) {
        // blockNum only has to be nonzero; each flag must be 0 or 1, otherwise -2 comes back
        // without any native call.
        if (blockNum == 0 || ((cmdNoMac != 0 && cmdNoMac != 1) || (dataPlain != 0 && dataPlain != 1))) {
            Logger.debug("Parameters error");
            return -2;
        }
        // forDigit turns 1 to 9 into '1' to '9', e.g. 3 becomes '3' (code 51); for a blockNum of
        // 10 or more, or a negative one, it returns the null character, which is passed on
        // unchanged.
        char _blockNum = Character.forDigit(blockNum, 10);
        char _cmdNoMac = Character.forDigit(cmdNoMac, 10);
        char _dataPlain = Character.forDigit(dataPlain, 10);
        // inDat must be non-null, since its length is read directly and sent along with it.
        int result = CardsJni.instance.sdkRFMFPWrite(BNr, _blockNum, _cmdNoMac, _dataPlain, inDat, inDat.length);
        Logger.debug("sdkRFMFPWrite ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public byte[] readBlock(short BNr, int blockNum, int cmdNoMac, int dataPlain, int recMac) {
        if (blockNum == 0 || ((cmdNoMac != 0 && cmdNoMac != 1) || ((dataPlain != 0 && dataPlain != 1) || (recMac != 0 && recMac != 1)))) {
            Logger.debug("Parameters error");
            return null;
        }
        // The buffer is blockNum * 16 bytes, e.g. 3 blocks give 48 bytes, and on success it is
        // returned whole with no trimming.
        byte[] pmsg = new byte[blockNum * 16];
        char _blockNum = Character.forDigit(blockNum, 10);
        char _cmdNoMac = Character.forDigit(cmdNoMac, 10);
        char _dataPlain = Character.forDigit(dataPlain, 10);
        char _recMac = Character.forDigit(recMac, 10);
        Logger.debug("BNr:{} blockNum:{} cmdNoMac:{} plain:{} respMac:{}", Short.valueOf(BNr), Character.valueOf(_blockNum), Character.valueOf(_cmdNoMac), Character.valueOf(_dataPlain), Character.valueOf(_recMac));
        int result = CardsJni.instance.sdkRFMFPRead(BNr, _blockNum, _cmdNoMac, _dataPlain, _recMac, pmsg, pmsg.length);
        Logger.debug("sdkRFMFPRead ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return pmsg;
        }
        return null;
    }

    @Override // app.codec.MifareDevice
    public int incValue(short BNr, int value, int cmdNoMac, int dataPlain) {
        // No block-count check here; only the two flags are validated, and value goes to the
        // native call unchanged.
        if ((cmdNoMac != 0 && cmdNoMac != 1) || (dataPlain != 0 && dataPlain != 1)) {
            return -2;
        }
        char _cmdNoMac = Character.forDigit(cmdNoMac, 10);
        char _dataPlain = Character.forDigit(dataPlain, 10);
        int result = CardsJni.instance.sdkRFMFPIncValue(BNr, value, _cmdNoMac, _dataPlain);
        Logger.debug("sdkRFMFPIncValue ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int decValue(short BNr, int value, int cmdNoMac, int dataPlain) {
        // Same checks and encoding as incValue.
        if ((cmdNoMac != 0 && cmdNoMac != 1) || (dataPlain != 0 && dataPlain != 1)) {
            return -2;
        }
        char _cmdNoMac = Character.forDigit(cmdNoMac, 10);
        char _dataPlain = Character.forDigit(dataPlain, 10);
        int result = CardsJni.instance.sdkRFMFPDecValue(BNr, value, _cmdNoMac, _dataPlain);
        Logger.debug("sdkRFMFPDecValue ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int writeValue(short BNr, int value) {
        // No argument checks: BNr and value go straight to the native call.
        int result = CardsJni.instance.sdkRFMFPWriteValue(BNr, value);
        Logger.debug("sdkRFMFPWriteValue ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int transfer(short BNr, int dataPlain) {
        // Only dataPlain is checked; it must be 0 or 1.
        if (dataPlain != 0 && dataPlain != 1) {
            return -2;
        }
        char _dataPlain = Character.forDigit(dataPlain, 10);
        int result = CardsJni.instance.sdkRFMFPTransfer(BNr, _dataPlain);
        Logger.debug("MPTransfer ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int authNonFirst(short BNr, byte[] key) {
        // A null key returns -2; its length is not checked here.
        if (key == null) {
            return -2;
        }
        int result = CardsJni.instance.sdkRFMFPAuthNonFirst(BNr, key);
        Logger.debug("sdkRFMFPAuthNonFirst ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int writePersonalization(short BNr, byte[] cmd) {
        if (cmd == null) {
            return -2;
        }
        // The full length of cmd is sent along with it.
        int result = CardsJni.instance.sdkRFMFPWritePerso(BNr, cmd, cmd.length);
        Logger.debug("MPWritePersonal ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int vcSupportLast(byte[] mac, byte[] nonce, char action, byte[] param, byte[] pmsg, byte[] pOutLen) {
        // No argument checks; all arrays go to the native call as they are and are not read here
        // afterwards.
        int result = CardsJni.instance.sdkRFMFPVcSupportLast(mac, nonce, action, param, pmsg, pOutLen);
        Logger.debug("sdkRFMFPVcSupportLast ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int authFirst(short BNr, byte[] key, int KeyNr) {
        // KeyNr must be 0 or 1 and is sent as '0' or '1'; a null key also returns -2.
        if (key == null || (KeyNr != 0 && KeyNr != 1)) {
            return -2;
        }
        char _keyNr = Character.forDigit(KeyNr, 10);
        int result = CardsJni.instance.sdkRFMFPAuthFirst(BNr, key, _keyNr);
        Logger.debug("MPAuthFirst ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }

    @Override // app.codec.MifareDevice
    public int commitPersonalization(int cmd) {
        // Only 1 and 3 are accepted, sent as the characters '1' and '3'; any other cmd returns -2.
        if (cmd != 1 && cmd != 3) {
            return -2;
        }
        char _cmd = Character.forDigit(cmd, 10);
        int result = CardsJni.instance.sdkRFMFPCommitPerso(_cmd);
        Logger.debug("MPCommitPersonal ret:{}", Integer.valueOf(result));
        if (result == 1) {
            return 0;
        }
        return -1;
    }
}
