package deviceprovider;

/**
 * Base of compat.ZeroConfigBase, the only class that names it; it is built with an int
 * argument, which is ignored.
 */
public class DeviceProviderBase {

    public DeviceProviderBase(int i) {
    }
}
