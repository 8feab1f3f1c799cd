package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A DESFire application to create: AID, key settings, number of keys, key algorithm, whether an ISO
 * file id and a DF name are given, and those two.
 */
@Getter
@Setter
public class FrameHeader {
    private byte[] aid;
    private byte keySettings;
    private byte keyCount;
    private KeyAlgorithm keyAlgorithm;
    private boolean useIsoFileId;
    private boolean useDfName;
    private byte[] isoFileId;
    private byte[] dfName;
}
