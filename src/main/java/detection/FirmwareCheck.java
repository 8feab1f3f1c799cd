/*
 * Holds one integer firmware-check result that Gson maps to the JSON key in @SerializedName;
 * nothing limits the value's range.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class FirmwareCheck {
    @Expose
    @SerializedName("CustomFirmwareKeys")
    public int customFirmwareKeys;

    public int getCustomFirmwareKeys() {
        return customFirmwareKeys;
    }

    public void setCustomFirmwareKeys(int customFirmwareKeys) {
        this.customFirmwareKeys = customFirmwareKeys;
    }
}
