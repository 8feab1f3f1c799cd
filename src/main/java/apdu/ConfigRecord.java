/*
 * Holds mode, retries, timeout and delay ints; reserved has no accessor here. Both constructors
 * leave every field at 0, the int argument being ignored. setTimeout and setRetries return 0,
 * while setDelay and setMode return nothing.
 */
package apdu;

/// Declares the fields of a data structure.
public class ConfigRecord {
    public int mode;

    public int reserved;

    public int retries;

    public int timeout;

    public int delay;

    public ConfigRecord() {
    }

    public ConfigRecord(int unused) {
    }

    public int getTimeout() {
        return timeout;
    }

    public int setTimeout(int value) {
        timeout = value;
        ;
        return 0;
    }

    public int getRetries() {
        return retries;
    }

    public int setRetries(int value) {
        retries = value;
        ;
        return 0;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
