/*
 * Holds four integer emulator-check results that Gson reads and writes under the @SerializedName
 * keys. The fields are public and the accessors only copy values, so any int is accepted.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class EmulatorCheck {
    /**
     * A key absent from the JSON leaves its field at the int default of 0, because Gson assigns
     * only the keys it finds.
     */
    @Expose
    @SerializedName("DetectEmulator")
    public int detectEmulator;
    @Expose
    @SerializedName("DetectNox")
    public int detectNox;
    @Expose
    @SerializedName("DetectQemu")
    public int detectQemu;
    @Expose
    @SerializedName("DetectQemuDriver")
    public int detectQemuDriver;

    public int getDetectEmulator() {
        return detectEmulator;
    }

    public void setDetectEmulator(int detectEmulator) {
        this.detectEmulator = detectEmulator;
    }

    public int getDetectNox() {
        return detectNox;
    }

    public void setDetectNox(int detectNox) {
        this.detectNox = detectNox;
    }

    public int getDetectQemu() {
        return detectQemu;
    }

    public void setDetectQemu(int detectQemu) {
        this.detectQemu = detectQemu;
    }

    public int getDetectQemuDriver() {
        return detectQemuDriver;
    }

    public void setDetectQemuDriver(int detectQemuDriver) {
        this.detectQemuDriver = detectQemuDriver;
    }
}
