package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A DESFire standard or backup data file to create: ISO file id (when enabled), communication
 * setting, the read, write, read-write and change access keys, and the file size.
 */
@Getter
@Setter
public class ParamSet {
    private boolean enabled;
    private byte[] data;
    private byte op;
    private byte mode;
    private byte code;
    private byte kind;
    private byte level;
    private int count;
}
