/*
 * Converts a list of print elements into 1-bit BMP byte arrays on a dedicated worker thread and
 * posts each result to a handler the caller passes to start. The worker's message loop takes one
 * element at a time and resolves a GlyphConverter for it. It cuts text wider than 384 pixels into
 * pieces and queues each piece as a ConvertTask. Each task is drawn on a white bitmap, encoded
 * with a trailing spacing byte and sent on. After the last element the caller gets a final message
 * and the loop quits. padRows, set by a native probe at construction, controls row padding in the
 * encoding.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xinguodu.ddiinterface.Ddi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util3.Logger;

public class PrintConverter {
    public Typeface typeface;

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * When true, encodeBmp pads the image height up to a multiple of 8 with white rows.
     */
    public boolean padRows = false;

    public Handler handler;
    /**
     * A synchronized view backed by the caller's list; start walks it with one iterator per job.
     */
    public List<PrintElement> jobs;
    public final Paint paint;

    public static final int ALIGN_LEFT = 0x0;
    public static final int ALIGN_CENTER = 0x1;
    public static final int ALIGN_RIGHT = 0x2;
    public static final int ALIGN_JUSTIFY = 0x3;

    public Handler getHandler() {
        return handler;
    }

    /**
     * Updates both the field passed to FontResolver and the shared paint used for measuring and
     * drawing.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
    }

    public PrintConverter(List<PrintElement> elements) {
        jobs = Collections.synchronizedList(elements);

        paint = new Paint();
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setLinearText(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        checkDdiSupport();
    }

    /**
     * Each call starts a new worker thread. The handler passed in receives what 0 for each piece,
     * with arg1 as the element type and obj as the encoded bytes, then what 1 when all elements
     * are done. The iterator is advanced only on the worker.
     */
    public void start(final Handler handler) {
        final Iterator<PrintElement> iterator = jobs.iterator();

        HandlerThread handlerThread = new HandlerThread("Printer_Convert");
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Here handler means the caller's handler passed to start, not the worker field,
                // while sendEmptyMessage(2) goes to the worker itself.
                switch (msg.what) {
                    case 0: // next element

                        Logger.log("sdk_handler_MSG_START, 当前线程：{}", Thread.currentThread());

                        if (iterator.hasNext()) {
                            PrintElement next = iterator.next();
                            splitAndEnqueue(next);
                        } else {
                            sendEmptyMessage(2);
                        }
                        break;

                    case 1: // convert one piece

                        Logger.log("sdK_handler_MSG_CONVERT, 当前线程：{}", Thread.currentThread());

                        ConvertTask task = ConvertTask.class.cast(msg.obj);
                        sendBitmap(task.converter, task.element, handler);
                        break;

                    case 2: // all elements done

                        Logger.log("sdK_handler_MSG_OVER");

                        quitWorker(handler);
                        break;

                    // Sending what 3 through getHandler drops queued work and stops the worker
                    // with no end message to the caller.
                    case 3: // abort

                        stopWorker();
                        break;
                }

                super.handleMessage(msg);
            }
        };

        this.handler.sendMessage(this.handler.obtainMessage(0));

    }


    public final void sendBitmap(GlyphConverter converter, PrintElement element, Handler handler) {
        byte[] data = renderBmpBytes(converter, element);
        Message msg = handler.obtainMessage(0, element.getType(), 0, data);
        handler.sendMessage(msg);
    }

    /**
     * Pieces go in as what-1 tasks before the closing what-0 message, so the worker's FIFO queue
     * converts all pieces of this element, in order, before taking the next one. A type other than
     * 0 or 1 queues no task.
     */
    public final void splitAndEnqueue(PrintElement element) {

        Message msg;
        GlyphConverter converter = FontResolver.resolve(element, typeface);

        if (element.getType() == 0) { //如果打印宽度超过限制，切割元素，压入队列
            int width = converter.textWidth(paint, element, element.getText());

            if (element.getOffset() + width > 384) {

                char[] chars = element.getText().toCharArray();
                int start = 0, accu = 0;

                for (int i = 0; i < chars.length; i++) {
                    width = converter.charWidth(paint, element, chars[i]);
                    accu += width;

                    // Example with offset 0 and twenty 24-pixel chars: at i = 16 the sum is 408 >
                    // 384, so chars 0 to 15 (384 pixels) become a piece, start becomes 16 and accu
                    // restarts at char 16's width; chars 16 to 19 go out after the loop.
                    if (accu > 384 - element.getOffset()) {

                        String str = element.getText().substring(start, i);

                        PrintElement clone = (PrintElement) element.clone();
                        clone.setText(str);
                        clone.setSubText(null);

                        msg = handler.obtainMessage(1, new ConvertTask(converter, clone));
                        handler.sendMessage(msg);

                        start = i;
                        accu = width;
                    }
                }

                // start is still 0 if the loop made no cut, and then the original element goes
                // whole.
                if (start != 0) {
                    String str = element.getText().substring(start, element.getText().length());

                    PrintElement clone = (PrintElement) element.clone();
                    clone.setText(str);

                    msg = handler.obtainMessage(1, new ConvertTask(converter, clone));
                    handler.sendMessage(msg);

                } else {
                    msg = handler.obtainMessage(1, new ConvertTask(converter, element));
                    handler.sendMessage(msg);
                }

            } else {
                msg = handler.obtainMessage(1, new ConvertTask(converter, element));
                handler.sendMessage(msg);
            }

        } else if (element.getType() == 1) {
            msg = handler.obtainMessage(1, new ConvertTask(converter, element));
            handler.sendMessage(msg);
        }

        handler.sendEmptyMessage(0);
    }


    /**
     * Quits at once, so queued conversions are dropped and the worker has no handler until start
     * runs again.
     */
    public final void stopWorker() {

        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);

        Looper looper = handler.getLooper();
        looper.quit();

        handler = null;
    }

    /**
     * Posts what 1 to the caller's handler as the end signal, then quits with quitSafely, which
     * still delivers messages already due.
     */
    public final void quitWorker(final Handler handler) {

        Message msg = handler.obtainMessage(1, 0, 0);
        handler.sendMessage(msg);

        Looper looper = this.handler.getLooper();
        looper.quitSafely();

        this.handler = null;
    }

    /**
     * 转换BMP文件
     *
     * @return 返回点阵数组
     */
    public final byte[] renderBmpBytes(GlyphConverter converter, PrintElement element) {
        Bitmap bitmap = renderBitmap(converter, element);
        byte[] bmpEncoded = encodeBmp(bitmap);
        // For a 384 by 30 image without padding: 48-byte rows give 1440 + 62 = 1502 BMP bytes, and
        // the spacing byte (low 8 bits kept) makes 1503.
        byte[] ret = new byte[bmpEncoded.length + 1];

        System.arraycopy(bmpEncoded, 0, ret, 0, bmpEncoded.length);
        ret[bmpEncoded.length] = (byte) element.getSpacing(); //第n+1位加上线间距

        return ret;
    }

    public final Bitmap renderBitmap(GlyphConverter converter, PrintElement element) {

        // Non-text types take their height from the element's own bitmap, which must be non-null;
        // the bottom margin adds white rows below it.
        int top = element.getType() == 0 ? converter.lineHeight(paint, element) : element.getBitmap().getHeight();
        int height = top + element.getBottomMargin();

        Bitmap bitmap = Bitmap.createBitmap(384, height, BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(filter);

        converter.drawToBitmap(bitmap, canvas, paint, 0, element);
        return bitmap;
    }

    /**
     * Little-endian, low byte first as BMP requires, whatever the buffer's byte order: 0x4d42 is
     * written as 0x42, then 0x4d.
     */
    public static void putShort(ByteBuffer buffer, int i) {
        buffer.put((byte) (i & 0xff));
        buffer.put((byte) ((i >> 8) & 0xff));
    }

    public static void putUnsignedInt(ByteBuffer buffer, long i) {
        buffer.put((byte) (i & 0xff));
        buffer.put((byte) ((i >> 8) & 0xff));
        buffer.put((byte) ((i >> 16) & 0xff));
        buffer.put((byte) ((i >> 24) & 0xff));
    }

    public static void putSignedInt(ByteBuffer buffer, long i) {
        buffer.put((byte) (i & 0xff));
        buffer.put((byte) ((i >> 8) & 0xff));
        buffer.put((byte) ((i >> 16) & 0xff));
        buffer.put((byte) ((i >> 24) & 0xff));
    }

    /**
     * 位图转换成BMP字节数组
     *
     * @param bitmap Bitmap
     * @return BMP字节数组
     */
    public final byte[] encodeBmp(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int height = bitmap.getHeight();
        int h = height;
        if (padRows) {
            h = (h + 7) >> 3 << 3;
        }

        // One bit per pixel, rounded up to a multiple of 4 bytes: width 100 gives 13 + 3, masked
        // down to 16.
        int rowByteSize = (((w + 8 - 1) / 8) + 3) & ~0x3; // 4 byte aligned
        int pixelDataSize = rowByteSize * h; // 数据区
        // A 14-byte file header, a 40-byte info header and two 4-byte palette entries make up the
        // 62-byte data offset written below.
        int bmpFileSize = 14 + 40 + 8 + pixelDataSize;// DIB二进制文件大小

        ByteBuffer buffer = ByteBuffer.allocate(bmpFileSize);

        // File Header
        // 2 byte
        putShort(buffer, 0x4d42); // 标识符 ,2字节
        // 4 byte
        putUnsignedInt(buffer, bmpFileSize); //DIB文件大小,4字节
        // 2byte
        putShort(buffer, 0x0); // 保留,2字节
        // 2byte
        putShort(buffer, 0x0); // 保留,2字节
        // 4byte
        putUnsignedInt(buffer, 62); // 图像数据块的起始地址,4字节


        // Image Header
        // 4byte
        putUnsignedInt(buffer, 40); // 信息头大小(40 bytes),4字节
        // 4byte
        putSignedInt(buffer, w); // 图像宽度（以象素为单位）
        // 4byte
        putSignedInt(buffer, h); // 图象高度（以象素为单位）
        // 2byte
        putShort(buffer, 0x1); // 必须设置为1
        // 2byte
        putShort(buffer, 0x1); // 每个像素的位数，1表示单色
        // 4byte
        putUnsignedInt(buffer, 0); // 位图的压缩类型 0:不压缩，1:8位游程压缩，2:4位游程压缩
        // 4byte
        putUnsignedInt(buffer, pixelDataSize); // 位图的大小,4字节
        // 4byte
        putSignedInt(buffer, 0); // 水平分辨率
        // 4byte
        putSignedInt(buffer, 0); // 垂直分辨率
        // 4byte
        putUnsignedInt(buffer, 0); // 调色板中实际使用颜色索引数，0表示调色板中的颜色数  2^biBitCount
        // 4byte
        putUnsignedInt(buffer, 0); // 调色板中重要颜色数,0表示所有的颜色


        // 调色板 各4 Byte
        // 4 bytes
        putSignedInt(buffer, 0xff000000); // 黑色
        // 4 bytes
        putSignedInt(buffer, 0xffffffff); // 白色

        // BMP rows run bottom to top, so filler written right after the palette becomes the bottom
        // of the image, and 0xff bits select palette index 1, white. Height 30 padded to 32 with
        // 48-byte rows needs 2 * 48 = 96 bytes.
        if (padRows) {
            // 填充到的字节
            byte[] filler = new byte[(h - height) * rowByteSize];
            Arrays.fill(filler, (byte) 0xff);
            buffer.put(filler);
        }


        byte[] buf = buffer.array();
        int startPos = buffer.position();
        int[] pixels = new int[w * height];

        bitmap.getPixels(pixels, 0, w, 0, 0, w, height);

        // lines
        int i = 0;
        // Row i of the file takes source row height - 1 - i, so the last source row is written
        // first.
        for (int row = height - 1; i < height; i++, row--) { // left->right, bottom->top
            for (int col = 0, value = 0; col < (rowByteSize << 3); col++) {
                if (col < w) {
                    int idx = row * w + col;
                    int pixelValue = pixels[idx];

                    // An average of red, green and blue above 180 gives bit 1 (white), otherwise 0
                    // (black); alpha is ignored.
                    boolean bwPixel = (Color.red(pixelValue) + Color.green(pixelValue)
                            + Color.blue(pixelValue)) / 3 > 180;
                    value = (value << 1) | (bwPixel ? 1 : 0);
                } else {
                    value = value << 1;
                }

                if ((col + 1) % 8 == 0) {
                    // value grows past 8 bits, but the byte cast keeps only the last eight pixels;
                    // after column 7 it fills row byte 0, after column 15 byte 1.
                    buf[((col + 1) >> 3) - 1 + startPos + rowByteSize * i] = (byte) value;
                }
            }
        }
        // The bitmap is recycled here, so it must not be used after encoding.
        bitmap.recycle();

        return buf;
    }

    /**
     * Calls the native buffer-print method with a null buffer only to probe it; a missing library
     * or method, or any Exception from the call, turns padRows on.
     */
    public final void checkDdiSupport() {
        try {
            Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(null, 0);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            Logger.log("ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing is not exist");
            padRows = true;
        }
    }

    /**
     * Carries a resolved converter and the element or piece it draws, as the obj of a what-1
     * message.
     */
    public class ConvertTask {

        public ConvertTask(GlyphConverter converter, PrintElement element) {
            this.converter = converter;
            this.element = element;
        }

        public GlyphConverter converter;
        public PrintElement element;

    }

}
