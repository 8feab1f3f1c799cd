/*
 * DeviceProviderBase subclass whose only constructor passes 0 to the parent.
 */
package compat;

import deviceprovider.DeviceProviderBase;

public class ZeroConfigBase extends DeviceProviderBase {
    public ZeroConfigBase() {
        super(0);
    }
}
