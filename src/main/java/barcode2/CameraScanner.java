package barcode2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import java.util.Arrays;
import java.util.Set;

import util3.Logger;

/**
 * Scans with the terminal's own camera (camera2): shows the preview on the caller's surface,
 * decodes each frame's gray plane with the local decoder (DecoderFactory) for the configured
 * types and reports each code to the callback (onResult(0, code)); camera failures go to
 * onError(-1). In single mode scanning stops after the first code, in bulk mode it waits the
 * configured delay before the next one.
 */
public class CameraScanner implements CameraController {
    public final Context context;
    public ScanOptions options = new ScanOptions();
    public Set<BarcodeType> types;
    public ScanCallback callback;
    public BarcodeReader reader;
    public CameraDevice camera;
    public CameraCaptureSession session;
    public CaptureRequest.Builder request;
    public ImageReader imageReader;
    public HandlerThread thread;
    public Size previewSize;
    public long nextScanAt;
    public float zoom = 1f;

    public CameraScanner(Context context) {
        this.context = context;
    }

    @Override
    public void configure(ScanOptions options, Set<BarcodeType> types) {
        this.options = options == null ? new ScanOptions() : options;
        this.types = types;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startPreview(final Surface surface, final int width, final int height) {
        stop();
        previewSize = new Size(width, height);
        reader = DecoderFactory.create(width, height);
        reader.setFormats(types);
        thread = new HandlerThread("CameraScanner");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            if (image != null) {
                byte[] yuv = ImageUtil.imageToYuvBytes(image, ImageUtil.FORMAT_I420);
                image.close();
                onFrame(yuv, width, height);
            }
        }, handler);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = null;
            for (String c : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(c).get(CameraCharacteristics.LENS_FACING);
                boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
                if (id == null || front == options.isFrontCamera()) {
                    id = c;
                }
            }
            if (id == null) {
                fail("no camera");
                return;
            }
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    try {
                        request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        if (surface != null) {
                            request.addTarget(surface);
                        }
                        request.addTarget(imageReader.getSurface());
                        setAutoFocus(options.isAutoFocus());
                        device.createCaptureSession(surface == null ? Arrays.asList(imageReader.getSurface())
                                : Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession s) {
                                session = s;
                                repeat();
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession s) {
                                fail("session configuration failed");
                            }
                        }, handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        fail(e.getMessage());
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    camera = null;
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    camera = null;
                    fail("camera error " + error);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            fail(e.getMessage());
        }
    }

    public final void onFrame(byte[] gray, int width, int height) {
        ScanCallback cb = callback;
        BarcodeReader r = reader;
        if (cb == null || r == null || System.currentTimeMillis() < nextScanAt) {
            return;
        }
        String code = r.decode(gray, width, height);
        if (code == null) {
            return;
        }
        cb.onResult(0, code);
        if (options.isFlash()) { // bulk mode: keep scanning after the delay
            nextScanAt = System.currentTimeMillis() + options.getDelay();
        } else {
            stop();
        }
    }

    public final void fail(String why) {
        Logger.error("camera scan failed: {}", why);
        ScanCallback cb = callback;
        if (cb != null) {
            cb.onError(-1);
        }
    }

    public final void repeat() {
        CameraCaptureSession s = session;
        if (s != null && request != null) {
            try {
                s.setRepeatingRequest(request.build(), null, null);
                if (Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_AUTO).equals(request.get(CaptureRequest.CONTROL_AF_MODE))) {
                    request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    s.capture(request.build(), null, null);
                    request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                }
            } catch (CameraAccessException | IllegalStateException e) {
                fail(e.getMessage());
            }
        }
    }

    @Override
    public void setContinuousFocus(boolean enable) {
        if (request != null) {
            request.set(CaptureRequest.CONTROL_AF_MODE, enable ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_OFF);
            repeat();
        }
    }

    @Override
    public void setAutoFocus(boolean enable) {
        if (request != null) {
            request.set(CaptureRequest.CONTROL_AF_MODE, enable ? CaptureRequest.CONTROL_AF_MODE_AUTO : CaptureRequest.CONTROL_AF_MODE_OFF);
            repeat();
        }
    }

    @Override
    public void setTorchEnabled(boolean enable) {
        if (request != null) {
            request.set(CaptureRequest.FLASH_MODE, enable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            repeat();
        }
    }

    /** Zoom factor (1 = none): crops the sensor's centre. */
    @Override
    public void setZoom(float level) {
        zoom = Math.max(1f, level);
        if (request != null && camera != null) {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                Rect full = manager.getCameraCharacteristics(camera.getId()).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (full != null) {
                    int w = (int) (full.width() / zoom), h = (int) (full.height() / zoom);
                    request.set(CaptureRequest.SCALER_CROP_REGION, new Rect((full.width() - w) / 2, (full.height() - h) / 2, (full.width() + w) / 2, (full.height() + h) / 2));
                    repeat();
                }
            } catch (CameraAccessException e) {
                fail(e.getMessage());
            }
        }
    }

    @Override
    public void setCallback(ScanCallback cb) {
        this.callback = cb;
    }

    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public void stop() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (reader != null) {
            final BarcodeReader r = reader;
            reader = null;
            if (thread != null) {
                new Handler(thread.getLooper()).post(r::close);
            } else {
                r.close();
            }
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        request = null;
        nextScanAt = 0;
    }
}
