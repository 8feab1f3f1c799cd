package app.device2;

/**
 * The EMV kernel versions and kernel log ids of a terminal model (DeviceEngine.getKernelConfig).
 */
public class KeyParams2 {
    public String kernelVersion;
    public String entryKernelVersion;
    public String paywaveKernelVersion;
    public String paypassKernelVersion;
    public String qpsKernelVersion;
    public String jcbKernelVersion;
    public String expresspayKernelVersion;
    public String kernelLogId;
    public String entryLogId;
    public String paypassLogId;
    public String paywaveLogId;
    public String qpsLogId;
}
