/*
 * Four instruction constants, each tied to an integer code from 1 to 4, read back through getCode.
 */
package device.mdc;

public enum MmCommand {
    MMCMD_OPEN(1),
    MMCMD_READ(2),
    MMCMD_WRITE(3),
    MMCMD_CLOSE(4);

    public final int code;

    MmCommand(int value) {
        this.code = value;
    }

    public final int getCode() {
        return this.code;
    }
}
