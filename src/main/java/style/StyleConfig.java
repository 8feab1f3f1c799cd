package style;

/**
 * Look of the scan view: styles 3 and 4 use the secondary layout, every other value the default
 * scan_view layout (ScanView picks its layout from this value).
 */
public final class StyleConfig {
    public static int style = 0;

    private StyleConfig() {
    }
}
