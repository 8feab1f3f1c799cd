package app.codec;

import java.util.List;

/**
 * The DESFire card calls of the N5 device engine (DesfireCard). Int methods return 0 on success,
 * -2 for bad input, -3 for a card error and -1 otherwise.
 */
public interface Protocol {
    int deleteFile(byte fileNo);

    int setConfiguration(byte option, byte[] keyBytes);

    int getValue(byte fileNo, byte commSetting);

    CardOperation getFileSettings(byte fileNo);

    int changeKeySettings(byte keySettings);

    int selectApplication(byte[] aid);

    int deleteApplication(byte[] aid);

    BytePair getKeySettings();

    byte getKeyVersion(byte keyNo);

    int authenticateAesStepwise(byte keyNo, Transform calculationRa);

    byte[] getCardUid();

    int changeFileSettings(byte fileNo, byte commSetting, byte readKeyNo, byte writeKeyNo, byte readWriteKeyNo, byte changeKeyNo);

    List<byte[]> getApplicationIds();

    int credit(byte fileNo, byte commSetting, int amount);

    int freeMemory();

    int authenticateNativeStepwise(byte keyNo, Transform calculationRa);

    AidParams getVersion();

    List<DfName> getDfNames();

    int createStdDataFile(byte fileNo, ParamSet paramSet);

    int commitTransaction();

    int limitedCredit(byte fileNo, byte commSetting, int amount);

    List<byte[]> getFileIds();

    int createApplication(FrameHeader appParams);

    int debit(byte fileNo, byte commSetting, int amount);

    int changeApplicationKey(KeyAlgorithm keyAlgorithm, byte keyNo, byte[] newKey, byte[] oldKey, byte keyVersion);

    int authenticateIsoStepwise(byte keyNo, Transform calculationRa);

    byte[] readRecords(byte fileNo, byte commSetting, int rangeN, int rangeM, int recordSize);

    byte[] readData(byte fileNo, byte commSetting, int offset, int length);

    int authenticate(byte keyNo, byte[] secretKey);

    int createLinearRecordFile(byte fileNo, ApduResponse2 recordFileParams);

    int createValueFile(byte fileNo, TransceiveParams valueFileParams);

    int createCyclicRecordFile(byte fileNo, ApduResponse2 recordFileParams);

    int createBackupDataFile(byte fileNo, ParamSet paramSet);

    int writeData(byte fileNo, byte commSetting, int offset, byte[] data);

    int writeRecord(byte fileNo, byte commSetting, int offset, int length, byte[] data);

    int authenticateIso(byte keyNo, byte[] secretKey);

    int changePiccMasterKey(KeyAlgorithm keyAlgorithm, byte[] newKey, byte keyVersion);

    int authenticateAes(byte keyNo, byte[] secretKey);

    List<byte[]> getIsoFileIds();

    int formatPicc();

    int abortTransaction();

    int clearRecordFile(byte fileNo);
}
