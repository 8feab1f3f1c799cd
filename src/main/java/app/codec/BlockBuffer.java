package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A MIFARE Classic block operation: the block, the target block of a backup, the value operation,
 * the value and the raw 16 bytes (buffer).
 */
public class BlockBuffer {
    public int blockNo;
    public int targetBlockNo;
    public ValueOperation operation;
    @Getter
    @Setter
    private int value;
    @Getter
    @Setter
    private byte[] buffer;
}
