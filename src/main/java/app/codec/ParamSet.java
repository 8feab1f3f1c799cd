package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A DESFire standard or backup data file to create: ISO file id (when used), communication
 * setting, the read, write, read-write and change access keys, and the file size.
 */
@Getter
@Setter
public class ParamSet {
    private boolean useIsoFileId;
    private byte[] isoFileId;
    private byte commSetting;
    private byte readKeyNo;
    private byte writeKeyNo;
    private byte readWriteKeyNo;
    private byte changeKeyNo;
    private int fileSize;
}
