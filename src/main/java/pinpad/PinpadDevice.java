/*
 * Declares the operations a secure keypad offers. These cover loading and checking keys by index,
 * block encryption and decryption, MAC and PIN block calculation, and PIN entry reported through
 * listener callbacks. It also covers display and keypad configuration. Most operations return an
 * int status or a byte array result, and several take int arrays through which an implementation
 * can hand back extra values. The enums in this package select the algorithm, chaining mode, key
 * storage, keypad layout and view, display visibility and PIN block format.
 */
package pinpad;

import comm.frame.Transport;
import device.model.DeviceStatus;
import entry.EntryMode;
import entry.KeyTypeConfig;
import entry.PinEntryMode;
import entry.SecureEntryKeyType;
import keyentry.KeyComponentCount;
import keyentry.KeyLengthType;
import keyinput.InputComponentMode;
import keyinput.KeyComponentListener;

/**
 * 安全键盘设备类
 */
public interface PinpadDevice {
    int setTimeout(int timeout, int working);

    void reset();

    int configureKeyType(int indexMainKey, PinEntryMode mode, KeyTypeConfig keyTypeConfig);

    int startKeyInput(int keyIndex, PinInputListener2 listener, PinInputMode mode);

    int updateKey(int keyIndex, KeyType2 keyType, byte[] keyWithCheck, int keyLen);

    int writeKeyData(int oprId, byte[] oprIp, int len);

    int getKeyCheckValue(int keyIndex, KeyType2 keyType, byte[] Ksn, int ksnLength);

    int writeWorkingKey(int indexMkey, byte[] mac, int len, int macLen);

    boolean checkKey(int keyIndex, KeyType2 keyType);

    byte[] wrapKey(int keyIndex, CipherMode2 mode, MessageDirection direction, byte[] blockData);

    byte[] unwrapKey(int keyIndex, MessageDirection direction, byte[] blockData, int dataLen);

    byte[] processCrypto(int keyIndex, KeyType2 keyType, byte[] blockData, int dataLen, CryptoDirection direction);

    int loadKeyBlock(int keyIndex, int keyLength, byte[] keyData);

    byte[] readKeyCheck(int keyLength);

    byte[] injectTr31WorkKey(int masterKeyIndex, byte[] tr31Data);

    public void setDukptKeyType(DukptAesKeyType keyType);

    int computeCipher(int offset, CipherAlgorithm algo, int p0, int r0, int keyLength,
                      byte[] blockData, int blockDataLen);

    int encryptPin(int keyIndex, int offset, int keyType, String value,
                   int startindex, PinInputListener2 listener);

    byte[] getMac(int keyIndex, CipherMode2 mode, KeyScope scope, byte[] data);

    byte[] encryptKeyData(int keytype, byte[] data, int len);

    int writeBuffer(byte[] inbuf);

    /**
     * retval is an int array, so a status can come back through it while the method returns the
     * PIN data bytes.
     */
    byte[] getPinData(int timeout, int[] retval, byte[] context);

    int verifyOnline(int[] retval, int videoheigth, byte[] context, int userkeytype, PinInputListener2 listener);

    /**
     * owfType picks among OWF, OWF2, OWF3 and GOWF; writeWorkKeyByKek takes the same enum.
     */
    int writeKek(int kekIndex, byte[] keyData, int keyDataLen, int decMKeyIndex, OwfType owfType);

    int setKeyFlag(int keyIndex, int enableFlag, boolean enable, byte[] psamKey);

    byte[] encryptWithKey(int offset, byte[] ksn, int ksnLen, KeyScope scope, CryptoDirection dir);

    int verifyPin(int[] retval, int offsetindex, PinInputListener2 listener);

    int verifyPinBlock(int[] retval, int keyIndex, byte[] keyData, int keyLen, PinBlockFormat format, PinInputListener2 listener);

    boolean isReady();

    int setWorkMode(EntryMode mode);

    /**
     * KeyStorage offers only INTERNAL and EXTERNAL.
     */
    int setKeyStorage(KeyStorage keyType);

    /**
     * CipherModeOwf adds OWF2 to the ECB and CBC choices of CipherMode.
     */
    void setBlockMode(CipherModeOwf mode);

    boolean format();

    int inputPinAsync(int index, InputComponentMode alisyPath, KeyComponentListener listener);

    boolean isOpen();

    void setDisplayVisibility(Visibility visible);

    int setTransport(Transport transport);

    void setIv(byte[] iv);

    void setDisplayView(KeypadView view);

    /**
     * Takes entry.KeypadLayout, which is a different type from the pinpad.KeypadLayout (RANDOM or
     * FIXED) that setKeypadLayout takes below.
     */
    byte[] readDeviceData(entry.KeypadLayout algorithmMode);

    void setKeypadLayout(KeypadLayout layout);

    String getVersion();

    int writeWorkKeyByKek(int kekIdx, byte[] keyData, int keyDataLen, int tmkIndex, KeyType2 keyType, OwfType algorithm);

    /**
     * CipherAlgorithm covers DES, SM4, AES and DUKPT; setDukptAlgorithm takes the separate
     * CipherAlgorithm2 type.
     */
    void setAlgorithm(CipherAlgorithm algo);

    void setDukptAlgorithm(CipherAlgorithm2 cda);

    byte[] signData(int opKeyIndex, CipherMode2 cipherMode, byte[] preprocData);

    int loadKeyByName(String keyName, int index, DataListener listener);

    int sendCommand(int keyIndex, byte[] data, int size, int hops);

    /**
     * KeyboardKey offers only CLEAR and BACKSPACE.
     */
    void pressKey(KeyboardKey key);

    int verifyMac(int opIndex, DukptBaseKeyType type, byte[] outMacData, int size, byte[] iv);

    boolean isPinComplete();

    boolean isKeyLoaded(int opKeyIndex);

    int writeBseedKey(int bseedKeyIndex, byte[] bseedKeyData, int bseedKeyDataLen, int kekIndex);

    /**
     * outputPINData is an int array, so keystroke data can be written back into the caller's array
     * while the int return carries a status.
     */
    int recordKeyStroke(int[] outputPINData, int offset, int pinLen, KeypadListener listener);

    int countKeys(int[] keyCount);

    byte[] decryptBlock(int opKey, KeyType2 opKeyType, byte[] encmd, int dataLen, KeyScope scope, CryptoDirection direction);

    byte[] encryptBlock(int opKey, byte[] inData);

    byte[] getKeyInfo();

    byte[] encryptKeyWithDukpt(int keyIndex, byte[] inKey, int keyLen);

    /**
     * Takes a LayoutRects holder carrying the on-screen key and region bounds.
     */
    byte[] getKeypadLayout(LayoutRects rects);

    byte[] getKeyValue(int opIndex, KeyType2 opKeyType);

    int writeGkmKey(int gkmKeyIndex, byte[] gkmKeyData, int gkmKeyDataLen, int kekIndex);

    int startPinEntry(boolean clearDisplay, int index, SecureEntryKeyType keyType, KeyComponentCount listener, KeyLengthType options);

    int runCrypto(int index, KeyType2 mode, byte[] inputData, byte[] outData, byte[] key, int keyType, int keyIndex, CryptoDirection direction);

    void setMaxPinLength(int keyIndex);

    /**
     * encryptData and decryptData take the two-value CipherMode (ECB or CBC), unlike wrapKey,
     * getMac and signData, which take CipherMode2.
     */
    byte[] encryptData(int direction, MessageDirection opKeyIndex, byte[] val, int encLen, CipherMode mode, byte[] offset);

    int calcPinBlock(int keyIndex, int secType, KeyType2 keyType, DukptBaseKeyType dpkType, CryptoDirection direction, byte[] iv, byte[] offset);

    boolean checkKeyValid(int opIndex, KeyType2 opKeyType);

    byte[] decryptData(int direction, MessageDirection messageDirection, byte[] keyId, int dataLen, CipherMode mode, byte[] offset);

    /**
     * pinBlockFormat is one of ISO 9564 formats 0-4 or NXY_FMT, the same set verifyPinBlock takes.
     */
    int formatPinBlock(int[] verifiedData, int keyIndex, String pan, int panLength, PinBlockFormat pinBlockFormat, PinInputListener2 listener);

    boolean isKeyPresent(int keyIndex);

    int initExternalPinpad(int port, DeviceStatus status);

    int getStatus();
}
