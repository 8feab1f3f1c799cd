/*
 * Holds one integer wireless-security status that Gson maps to the JSON key
 * "WirelessSecurityStatus"; the getter and setter pass the value through without checks.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class WirelessSecurityCheck {
    @Expose
    @SerializedName("WirelessSecurityStatus")
    public int wirelessSecurityStatus;

    public int getWirelessSecurityStatus() {
        return wirelessSecurityStatus;
    }

    public void setWirelessSecurityStatus(int wirelessSecurityStatus) {
        this.wirelessSecurityStatus = wirelessSecurityStatus;
    }
}
