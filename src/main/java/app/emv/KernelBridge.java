/*
 * Contract for the EMV kernel back end that KernelDispatcher drives: key loading, command
 * exchange, listener, reset and request setup.
 */
package app.emv;

import app.emv2.StartKernelParam;

public interface KernelBridge {

    void loadKeys(byte[] params, byte[] extraData);

    /// ABSTRACT METHODS
    String exchange(int command, byte[] data, int cmd);

    void setListener(KernelListener listener);

    void reset();

    void setRequest(StartKernelParam request);
}
