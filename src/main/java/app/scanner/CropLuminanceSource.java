/*
 * Presents a rectangle of a BufferedImage to ZXing as 8-bit grayscale luminance. An image that is
 * not already TYPE_BYTE_GRAY is converted once in the constructor into a same-size gray image.
 * Only the crop rectangle is filled, and left and top keep addressing that image. crop only shifts
 * offsets over the shared image. The two rotations draw a new gray image and wrap it with offsets
 * mapped into the rotated coordinates.
 */
package app.scanner;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import com.google.zxing.LuminanceSource;

public final class CropLuminanceSource extends LuminanceSource {
    /**
     * A rotation of minus a quarter of pi radians, the 45 degree turn used by
     * rotateCounterClockwise45.
     */
    public static final double ROTATION_ANGLE = -0.7853981633974483;

    public final BufferedImage image;
    public final int left;
    public final int top;

    public CropLuminanceSource(BufferedImage image) {
        this(image, 0, 0, image.getWidth(), image.getHeight());
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        // Offsets add to the current ones, so cropping (5,5) out of a source already at (10,20)
        // reads from (15,25) of the same image.
        return new CropLuminanceSource(image, this.left + left, this.top + top, width, height);
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] result = new byte[width * height];
        WritableRaster raster = image.getRaster();
        // For a gray raster getDataElements fills one byte per pixel, row by row, giving
        // width*height luminance values.
        raster.getDataElements(left, top, width, height, result);
        return result;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Valid rows are 0 to getHeight()-1, relative to top.
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when long enough, so the returned array may be longer than
        // width.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        WritableRaster raster = image.getRaster();
        raster.getDataElements(left, top + y, width, 1, row);
        return row;
    }

    @Override
    public boolean isRotateSupported() {
        return true;
    }

    @Override
    public LuminanceSource rotateCounterClockwise() {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        // Maps pixel (x, y) to (y, sourceWidth - x), turning the whole image a quarter turn into a
        // sourceHeight by sourceWidth canvas.
        AffineTransform transform = new AffineTransform(0.0, -1.0, 1.0, 0.0, 0.0, sourceWidth);
        BufferedImage rotatedImage = new BufferedImage(sourceHeight, sourceWidth, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = rotatedImage.createGraphics();
        g.drawImage(image, transform, null);
        g.dispose();
        int width = getWidth();
        // The old left becomes the new top and the old right edge becomes the new left, e.g.
        // sourceWidth 100, left 10, width 30 gives top 60, with width and height swapped.
        return new CropLuminanceSource(rotatedImage, top, sourceWidth - (left + width), getHeight(), width);
    }

    @Override
    public LuminanceSource rotateCounterClockwise45() {
        int inputWidth = getWidth();
        int inputHeight = getHeight();
        int cropCenterX = left + inputWidth / 2;
        int cropCenterY = top + inputHeight / 2;
        // Rotates about the crop centre so the region of interest stays in place on the new
        // canvas.
        AffineTransform transform = AffineTransform.getRotateInstance(ROTATION_ANGLE, cropCenterX, cropCenterY);

        // A square canvas of the larger source side; corners turned outside it are cut off.
        int size = Math.max(image.getWidth(), image.getHeight());
        BufferedImage rotatedImage = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = rotatedImage.createGraphics();
        g.drawImage(image, transform, null);
        g.dispose();

        // Crops a square of side twice half around the same centre, clamped to the canvas. E.g. a
        // 40x20 crop at (10,10) has centre (30,20) and half 20, giving (10,0) to (50,40).
        int half = Math.max(inputWidth, inputHeight) / 2;
        int cropLeft = Math.max(0, cropCenterX - half);
        int cropTop = Math.max(0, cropCenterY - half);
        int cropRight = Math.min(size - 1, cropCenterX + half);
        int cropBottom = Math.min(size - 1, cropCenterY + half);

        return new CropLuminanceSource(rotatedImage, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
    }

    public CropLuminanceSource(BufferedImage image, int left, int top, int width, int height) {
        super(width, height);
        // A gray image is used as is and shared, with no conversion or copy.
        if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            this.image = image;
        } else {
            int sourceWidth = image.getWidth();
            int sourceHeight = image.getHeight();
            // The crop rectangle must lie inside the source, since only that region is read and
            // converted.
            if (left + width > sourceWidth || top + height > sourceHeight) {
                throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
            }
            // Keeps the full source size so left and top stay valid coordinates into the converted
            // image; pixels outside the crop stay zero.
            BufferedImage newImage = new BufferedImage(sourceWidth, sourceHeight, BufferedImage.TYPE_BYTE_GRAY);

            WritableRaster raster = newImage.getRaster();
            int[] buffer = new int[width];
            for (int y = top; y < top + height; y++) {
                image.getRGB(left, y, width, 1, buffer, 0, sourceWidth);
                // Each pixel becomes (117*blue + 601*green + 306*red + 512) >> 10. The weights sum
                // to 1024, so the shift divides by 1024 and the 512 rounds. Pure red 255 gives
                // (78030 + 512) >> 10 = 76, and white gives 255.
                for (int x = 0; x < width; x++) {
                    int pixel = buffer[x];
                    // Fully transparent pixels are treated as white
                    if ((pixel & 0xFF000000) == 0) {
                        // Setting every bit makes the pixel opaque white, so it yields gray 255.
                        pixel |= 0xFFFFFFFF;
                    }
                    // CHECKSTYLE:OFF
                    int gray = LuminanceMath.weightedSum(pixel & 0xFF, 117, ((pixel >> 8) & 0xff) * 601 + ((pixel >> 16) & 0xff) * 306, 512) >> 10;
                    // CHECKSTYLE:ON
                    buffer[x] = gray;
                }
                // Writes at (left, y), so the gray image uses the same coordinates as the source.
                raster.setPixels(left, y, width, 1, buffer);
            }
            this.image = newImage;
        }
        this.left = left;
        this.top = top;
    }
}
