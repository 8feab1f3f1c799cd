package decode;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.CountDownLatch;

import barcode.capture.CaptureActivity;

/**
 * Decodes preview frames of the barcode screen with zxing on its own thread. Message 3 carries a
 * frame (obj NV21 bytes, arg1 width, arg2 height); the result goes to the screen's handler as
 * message 5 (obj the zxing Result) or 4 (nothing found). Message 9 ends the thread.
 */
public class ScanDecodeThread extends Thread {

    private final CaptureActivity activity;
    private final int scanMethod;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public ScanDecodeThread(CaptureActivity activity, int scanMethod) {
        this.activity = activity;
        this.scanMethod = scanMethod;
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 3) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == 9) {
                    Looper.myLooper().quit();
                }
            }
        };
        ready.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        if (data != null && width > 0 && height > 0) {
            Rect crop = activity.getCropRect();
            int left = 0;
            int top = 0;
            int w = width;
            int h = height;
            if (crop != null && crop.left >= 0 && crop.top >= 0 && crop.right <= width && crop.bottom <= height
                    && crop.width() > 0 && crop.height() > 0) {
                left = crop.left;
                top = crop.top;
                w = crop.width();
                h = crop.height();
            }
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                result = null;
            } finally {
                reader.reset();
            }
        }
        Handler target = activity.getHandler();
        if (target == null) {
            return;
        }
        if (result != null) {
            Message m = Message.obtain(target, 5, result);
            m.setData(new Bundle());
            m.sendToTarget();
        } else {
            Message.obtain(target, 4).sendToTarget();
        }
    }
}
