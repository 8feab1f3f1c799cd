package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A MIFARE Classic block operation: the block, the target block of a backup, the value operation,
 * the value (offset) and the raw 16 bytes (buffer).
 */
public class BlockBuffer {
    public int blockNo;
    public int targetBlockNo;
    public ValueOperation source;
    @Getter
    @Setter
    private int offset;
    @Getter
    @Setter
    private byte[] buffer;
}
