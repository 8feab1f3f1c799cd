/*
 * Contract for a camera source: it is configured with scan options and symbologies, previews onto
 * a surface, has its focus, torch and zoom adjusted, reports through a callback, then is stopped.
 */
package barcode2;

import android.util.Size;
import android.view.Surface;

import java.util.Set;

public interface CameraController {
    void configure(ScanOptions options, Set<BarcodeType> types);

    void startPreview(Surface surface, int width, int height);

    void setContinuousFocus(boolean enable);

    void setAutoFocus(boolean enable);

    void setTorchEnabled(boolean enable);

    void setZoom(float level);

    void setCallback(ScanCallback cb);

    Size getPreviewSize();

    void stop();
}
