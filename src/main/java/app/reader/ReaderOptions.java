/*
 * Holds two flags, false by default; computeRfPowerOnType sets bit 8 of the RF power-on value for
 * cpuEnabled and bit 9 for magEnabled.
 */
package app.reader;

public class ReaderOptions {
    public boolean magEnabled = false;
    public boolean cpuEnabled = false;


    public void setMagEnabled(boolean enabled) {
        this.magEnabled = enabled;
    }

    public boolean isMagEnabled() {
        return magEnabled;
    }

    public void setCpuEnabled(boolean enabled) {
        this.cpuEnabled = enabled;
    }

    public boolean isCpuEnabled() {
        return cpuEnabled;
    }
}
