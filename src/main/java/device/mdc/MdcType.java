package device.mdc;

/**
 * Device addressed by a master-call frame; the value is its one-digit code in the frame.
 */
public enum MdcType {
    MDC_NULL(0),
    MDC_PRINTER(1);

    public final int value;

    MdcType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
