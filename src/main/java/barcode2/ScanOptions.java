package barcode2;

import android.os.Bundle;

import lombok.Getter;
import lombok.Setter;

/**
 * Scan settings: front or back camera, bulk (continuous) mode, delay between scans in ms, auto
 * focus, whether the preview is shown, and extra settings for the decode service.
 */
@Getter
@Setter
public class ScanOptions {
    private boolean frontCamera;
    private boolean flash;
    private int delay;
    private boolean autoFocus = true;
    private boolean enabled = true;
    private Bundle extras;
}
