// Stand-in for the device ROM framework class android.device.MagManager (i9100 / i9000s), which this build cannot have.
package android.device;

public class MagManager {
}
