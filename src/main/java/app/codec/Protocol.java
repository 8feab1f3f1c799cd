package app.codec;

import java.util.List;

/**
 * The DESFire card calls of the N5 device engine (DesfireCard). Int methods return 0 on success,
 * -2 for bad input, -3 for a card error and -1 otherwise.
 */
public interface Protocol {
    int countBlocks(byte fcb);

    int countBlocksIn(byte fcb, byte[] keyBytes);

    int compareKeys(byte indexInt, byte keyIndex);

    CardOperation findSlot(byte blockId);

    int writeCount(byte blockType);

    int indexOf(byte[] offset);

    int lengthOf(byte[] aid);

    BytePair getSession();

    byte getStatus(byte commuAccessKeyId);

    int transformWith(byte rndA, Transform calculationRa);

    byte[] readBlock();

    int writeRecord(byte keyValue, byte fileNo, byte settings, byte access, byte fileSize, byte index);

    List<byte[]> listChunks();

    int seekTo(byte fcb, byte fidIndex, int addAmmo);

    int getCount();

    int processWith(byte commuAccessKeyId, Transform calculationRa);

    AidParams getVersion();

    List<DfName> listItems();

    int updateWith(byte fcb, ParamSet paramSet);

    int getLimit();

    int setWindow(byte fcb, byte fidIndex, int addAmmo);

    List<byte[]> listBlocks();

    int submitFrame(FrameHeader frameHeader);

    int setFlagsAt(byte fcb, byte fidIndex, int deduAmmo);

    int sendFrame(KeyAlgorithm owner, byte flags, byte[] nonce, byte[] key, byte type);

    int applyWith(byte rndA, Transform calculationRa);

    byte[] readRange(byte fcb, byte fidIndex, int rangeN, int rangeM, int size);

    byte[] readSlice(byte fcb, byte secretKeyN, int offset, int ammo);

    int writeBytes(byte commuAccessKeyId, byte[] secretKey);

    int readInto(byte fcb, ApduResponse2 apduFrame);

    int writeInto(byte fcb, TransceiveParams makeValueFile);

    int readFrom(byte fcb, ApduResponse2 apduFrame);

    int updateFrom(byte fcb, ParamSet paramSet);

    int fillBuffer(byte fcb, byte fidIndex, int offset, byte[] ammo);

    int copyRange(byte fcb, byte fidIndex, int recordN, int offset, byte[] ammo);

    int storeBytes(byte commuAccessKeyId, byte[] secretKey);

    int sendWith(KeyAlgorithm owner, byte[] nonce, byte type);

    int checkSum(byte blockId, byte[] secretKey);

    List<byte[]> listPayloads();

    int getSize();

    int getCapacity();

    int clearRecordFile(byte fileNo);
}
