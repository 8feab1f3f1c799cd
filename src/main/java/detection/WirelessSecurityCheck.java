package detection;

import annotation.ExportName;
import annotation.Exposed;

public class WirelessSecurityCheck {
    /**
     * This holds one int status, stored exactly as the setter receives it, and it is 0 by default.
     */
    @Exposed
    @ExportName("WirelessSecurityStatus")
    public int wirelessSecurityStatus;

    public int getWirelessSecurityStatus() {
        return wirelessSecurityStatus;
    }

    public void setWirelessSecurityStatus(int wirelessSecurityStatus) {
        this.wirelessSecurityStatus = wirelessSecurityStatus;
    }
}
