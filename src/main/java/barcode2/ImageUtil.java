/*
 * Converts camera frames: it flattens YUV_420_888 Image planes into one packed I420, NV12 or NV21
 * byte array, and turns NV21 bytes into ARGB ints using fixed-point arithmetic.
 */
package barcode2;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class ImageUtil {
    public final static String TAG = "ImageUtil";

    /**
     * I420: YYYY UU VV (平面, U幅色平面紧跟在Y幅色平面之后, V平面在U平面之后)
     */
    public final static int FORMAT_I420 = 0;
    /**
     * NV12: YYYY UVUV (平面, U幅色平面紧跟在Y幅色平面之后)
     */
    public final static int FORMAT_NV12 = 1;
    /**
     * NV21: YYYY VUVU (平面, V幅色平面紧跟在Y幅色平面之后)
     */
    public final static int FORMAT_NV21 = 2;

    /**
     * 将ImageReader中YUV_420_888格式的image转换成yuv格式的byte数组
     *
     * @param image                  image
     * @param destinationArrayFormat 输出的数据格式
     * @return yuv格式数据
     */
    public static byte[] imageToYuvBytes(Image image, int destinationArrayFormat) {
        Image.Plane[] planes = image.getPlanes();

        // YUV_420_888 reports 12 bits per pixel, so the array holds width*height*3/2 bytes, which
        // is 460800 for 640x480: Y first, then chroma.
        final byte[] data = new byte[ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) * image.getWidth() * image.getHeight() / 8];
        byte[] uBuffer = new byte[image.getWidth() * image.getHeight() / 4];
        byte[] vBuffer = new byte[image.getWidth() * image.getHeight() / 4];

        int offset = 0;
        int uIdx = 0;
        int vIdx = 0;
        // Planes are taken as 0 = Y, 1 = U, 2 = V, and only these three indices are read.
        for (int p = 0; p < planes.length; p++) {
            int pixelStride = planes[p].getPixelStride();
            int rowStride = planes[p].getRowStride();
            ByteBuffer plane = planes[p].getBuffer();

            // The whole plane buffer is copied once, so rows can be read by offset, including any
            // padding past the visible width.
            byte[] row = new byte[plane.capacity()];
            plane.get(row);
            if (p == 0) {
                int row0 = 0;
                for (int j = 0; j < image.getHeight(); j++) {
                    // Only width bytes are kept per row; stepping row0 by rowStride skips row
                    // padding, so output rows are tightly packed.
                    System.arraycopy(row, row0, data, offset, image.getWidth());
                    row0 += rowStride;
                    offset += image.getWidth();
                }
            } else if (p == 1) {
                int row1 = 0;
                for (int j = 0; j < image.getHeight() / 2; j++) {
                    for (int k = 0; k < image.getWidth() / 2; k++) {
                        // Each chroma sample covers a 2x2 block, so height/2 rows of width/2
                        // samples are read, stepping pixelStride bytes each.
                        uBuffer[uIdx++] = row[row1];
                        row1 += pixelStride;
                    }
                    // After one row the index has moved width/2*pixelStride bytes. With
                    // interleaved chroma (stride 2) that is width, and with planar chroma (stride
                    // 1) it is width/2. Adding rowStride minus that lands on the next row's start;
                    // for example, width 640 with rowStride 640 and stride 2 adds 0.
                    if (pixelStride == 2) {
                        row1 += rowStride - image.getWidth();
                    } else if (pixelStride == 1) {
                        row1 += rowStride - image.getWidth() / 2;
                    }
                }
            } else if (p == 2) {
                int row2 = 0;
                for (int j = 0; j < image.getHeight() / 2; j++) {
                    for (int k = 0; k < image.getWidth() / 2; k++) {
                        vBuffer[vIdx++] = row[row2];
                        row2 += pixelStride;
                    }
                    if (pixelStride == 2) {
                        row2 += rowStride - image.getWidth();
                    } else if (pixelStride == 1) {
                        row2 += rowStride - image.getWidth() / 2;
                    }
                }
            }
        }
        // Chroma is written after the width*height luma bytes. Any format value other than the
        // three constants leaves that part zero.
        switch (destinationArrayFormat) {
            case FORMAT_I420: {
                // I420 for 640x480: U fills 76800 bytes from offset 307200, then V follows from
                // 384000.
                System.arraycopy(uBuffer, 0, data, image.getWidth() * image.getHeight(), image.getWidth() * image.getHeight() / 4);
                System.arraycopy(vBuffer, 0, data, image.getWidth() * image.getHeight() + image.getWidth() * image.getHeight() / 4, image.getWidth() * image.getHeight() / 4);
            }
            break;
            case FORMAT_NV12: {
                for (int i = 0; i < image.getWidth() * image.getHeight() / 4; i++) {
                    // NV12 interleaves pairs as U then V.
                    data[image.getWidth() * image.getHeight() + i * 2] = uBuffer[i];
                    data[image.getWidth() * image.getHeight() + i * 2 + 1] = vBuffer[i];
                }
            }
            break;
            case FORMAT_NV21: {
                for (int i = 0; i < image.getWidth() * image.getHeight() / 4; i++) {
                    // NV21 swaps the order to V then U, which is the layout yuvToArgb reads.
                    data[image.getWidth() * image.getHeight() + i * 2] = vBuffer[i];
                    data[image.getWidth() * image.getHeight() + i * 2 + 1] = uBuffer[i];
                }
            }
            break;
        }
        return data;
    }

    /**
     * Converts YUV420 NV21 to ARGB pixels.
     *
     * @param yuv    byte array of YUV420 NV21
     * @param width  像素数据的宽度(width)
     * @param height 像素数据的高度(height)
     * @return an int array of ARGB pixels.
     */
    public static int[] yuvToArgb(byte[] yuv, int width, int height) {
        final int frameSize = width * height;
        final int[] rgb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            // Each NV21 chroma row holds width bytes (width/2 VU pairs) and serves two luma rows,
            // so row j reads from frameSize + (j/2)*width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // Luma is offset by 16 and clamped at 0, treating the input as limited-range
                // video.
                int y = (0xff & yuv[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // A new V,U pair is read on even columns only, so two neighbouring pixels share
                // one pair, V first as NV21 stores it.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                // 定点YUV转RGB：系数放大了1024倍，结果限制在0~2^18-1后再移位取8位
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                r = Math.max(Math.min(r, (1 << 18) - 1), 0);
                g = Math.max(Math.min(g, (1 << 18) - 1), 0);
                b = Math.max(Math.min(b, (1 << 18) - 1), 0);
                // Each channel keeps bits 10 to 17 of its clamped value: r shifts left 6 into bits
                // 16 to 23, g right 2 into bits 8 to 15, b right 10 into bits 0 to 7, with alpha
                // forced to 0xff. For example, Y=235 with neutral chroma gives 219*1192=261048,
                // and 261048>>10 = 254 per channel.
                rgb[yp] = 0xff000000 | (r << 6) & 0xff0000 | (g >> 2) & 0xff00 | (b >> 10) & 0xff;
            }
        }
        return rgb;
    }
}
