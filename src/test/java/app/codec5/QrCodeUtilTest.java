package app.codec5;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Barcodes drawn as bitmaps read back as what they encode. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilTest {

    @Test
    public void encodedQrCodeReadsBack() {
        Bitmap bitmap = QrCodeUtil.encodeBitmap("order 1024", BarcodeFormat.QR_CODE, 200, 200);

        assertEquals("order 1024", QrCodeUtil.decodeQrBitmap(bitmap));
    }
}
