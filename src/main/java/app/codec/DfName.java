package app.codec;

/**
 * Filled by DesfireCard.getDfNames; name keeps only the bytes its length byte counts.
 */
public class DfName {
    public byte[] aid;//aid目录名
    public byte[] fileId;//文件ID
    public byte[] name;//文件真实名称

    public DfName() {}

    public byte[] getAid() {
        return aid;
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getFileId() {
        return fileId;
    }

    public DfName(int i) {}
}
