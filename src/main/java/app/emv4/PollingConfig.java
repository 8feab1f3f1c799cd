/*
 * Holds two polling bytes with getters and setters; mode starts at 0x01 and priority at 0x00 until
 * changed.
 */
package app.emv4;

public class PollingConfig {

    public byte mode = 0x01;
    public byte priority = 0x00;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }
}
