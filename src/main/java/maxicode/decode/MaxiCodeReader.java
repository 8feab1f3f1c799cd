/*
 * Reads MaxiCode only from images where the symbol fills the black pixels' bounding box. That box
 * is resampled into a fixed module grid. ZXing's MaxiCode Decoder turns the grid into text, raw
 * bytes and an optional error correction level. These are wrapped in a Result with no location
 * points.
 */
package maxicode.decode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.maxicode.decoder.Decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

public final class MaxiCodeReader implements Reader {
    /**
     * The sampled grid is MATRIX_WIDTH columns by MATRIX_HEIGHT rows, 30 by 33.
     */
    public static final int MATRIX_WIDTH = 30;
    public static final int MATRIX_HEIGHT = 33;
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    public final Decoder decoder = new Decoder();

    /**
     * Reads one pixel near the centre of each module cell. Column x maps to left + (x*width +
     * width/2)/MATRIX_WIDTH, plus the odd-row shift, and row y maps to top + (y*height +
     * height/2)/MATRIX_HEIGHT.
     */
    private static BitMatrix extractPureBits(BitMatrix bitMatrix) throws NotFoundException {
        int[] rectangle = bitMatrix.getEnclosingRectangle();
        // A matrix without black pixels has no enclosing rectangle, so it is reported as not
        // found.
        if (rectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = rectangle[0];
        int top = rectangle[1];
        int width = rectangle[2];
        int height = rectangle[3];
        BitMatrix bits = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            // Example: with height 66, row 0 reads pixel 1 and row 1 reads pixel 3, the middle of
            // each 2-pixel row.
            int iy = ((height / 2) + (y * height)) / MATRIX_HEIGHT;
            // Example: with width 60, column 0 reads pixel left+1 on even rows and left+2 on odd
            // rows, half of a 2-pixel module further right.
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                // odd rows are shifted by half a module
                if (bitMatrix.get((((x * width) + (width / 2)) + (((y & 1) * width) / 2)) / MATRIX_WIDTH + left, iy + top)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    @Override // com.google.zxing.Reader
    public Result decode(BinaryBitmap binaryBitmap) throws NotFoundException, ChecksumException, FormatException {
        return decode(binaryBitmap, null);
    }

    @Override // com.google.zxing.Reader
    public void reset() {
    }

    @Override // com.google.zxing.Reader
    public Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map) throws NotFoundException, ChecksumException, FormatException {
        // No symbol detection is done. Without the PURE_BARCODE hint the image is not assumed to
        // hold only the symbol, so the reader reports not found.
        if (map == null || !map.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        DecoderResult decoderResult = this.decoder.decode(extractPureBits(binaryBitmap.getBlackMatrix()), map);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String errorCorrectionLevel = decoderResult.getECLevel();
        // The level is stored as metadata only when the decoder reported one.
        if (errorCorrectionLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
        }
        return result;
    }
}
