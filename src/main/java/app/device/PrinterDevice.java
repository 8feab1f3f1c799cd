/*
 * Drives a USB-serial receipt printer through a single shared instance. `init` or `openWithConfig`
 * opens the transport. `initPrinter` creates an `EscPosPrinter` whose buffer collects bytes from
 * the append, set and write methods. `startPrint` and `sendBuffer` copy that buffer into an array,
 * replace the printer with an empty one and write the array to the transport. `startPrint` does
 * the write on a new thread, waits up to 10 s for a status byte and reports through the callback.
 * `getStatus` sends its own request and maps the reply byte the same way: 0x16, 0x72 or 0x32 give
 * -1005.
 */
package app.device;

import comm.frame.Transport;

import protocol.ResponseCallback;

import usbserial.BitmapEncoder;
import usbserial.EscPosPrinter;
import usbserial.UsbSerialHelper;

import common.MathUtil;

import app.util.HexUtil;
import util3.Logger;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Vector;

public class PrinterDevice implements Device {
    public int vendorId, productId;
    /**
     * Created eagerly and returned by `getInstance`.
     */
    public static PrinterDevice device = new PrinterDevice();
    public Transport comm;
    public EscPosPrinter printer;
    public Context context;

    /**
     * Transport that this class opened itself; a non-null value makes `init` return 0 without
     * reopening.
     */
    public Transport commOwned = null;

    public static PrinterDevice getInstance() {
        return device;
    }
    public PrinterDevice() {
        vendorId = 0x294A;
        productId = 0xC401;
    }

    /**
     * 设置打印机连接的设备参数
     */
    public void setPrintParams(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    /**
     * 打开设备
     * @return 0 为成功，负数为失败
     */
    public int init(Context context) {
        this.context = context;
        if (commOwned == null) {
            int ret;
            // A failed open clears `commOwned` again, so the next `init` retries.
            commOwned = UsbSerialHelper.open(context, vendorId, productId);
            if (commOwned == null) {
                return -1;
            }
            ret = this.open(commOwned);
            if (ret != 0) {
                commOwned = null;
            }
            return ret;
        }

        return 0;
    }

    public int openWithConfig(Context ctx, int baud, int dataBits, int stopBits, int parity) {
        this.context = ctx;
        // Any transport from `init` or an earlier call is closed first.
        if (this.commOwned != null) {
            this.close();
        }

        // The serial settings are applied before the port is opened. The fixed IDs below ignore
        // values set by `setPrintParams`.
        UsbSerialHelper.setConfig(baud, dataBits, stopBits, parity);
        commOwned = UsbSerialHelper.open(ctx, 0x294A, 0xC401);
        if (commOwned == null) {
            return -1;
        }
        int ret = this.open(commOwned);
        if (ret != 0) {
            commOwned = null;
        }
        return ret;
    }

    @Override
    public int open(Transport commInterface) {
        if (commInterface == null) {
            Logger.info("commInterface null");
            return -2;
        }
        this.comm = commInterface;
        this.comm.close();
        int ret = this.comm.available();
        // Unlike the keypad, `comm` stays assigned when `available()` fails, so `isClosed` still
        // reports open.
        if (ret != 0) {
            Logger.info("commOpen err = {}", ret);
        }
        return ret;
    }

    /**
     * 关闭设备并释放资源
     */
    @Override
    public void close() {
        if (this.comm != null) {
            this.comm.close();
        }
        this.comm = null;
        this.commOwned = null;
    }

    /**
     * 检测是否已经打开设备
     * @return true 未打开 false 已经打开
     */
    @Override
    public boolean isClosed() {
        if (this.comm == null) {
            Logger.info("Device is closed!");
            return true;
        }
        return false;
    }

    /**
     * 写入一个字节到打印机
     * @param value
     */
    public void writeByte(byte value) {
        if (printer == null) {
            return;
        }
        printer.writeByte(value);
    }

    /**
     * 取得当前打印机状态
     * @return 0 -正常或无应答, -1005 -打印机状态异常, -1 -设备未开启或写入失败
     */
    public int getStatus() {
        final byte CMD_INIT_PRINTER = 0x10;
        final byte CMD_TRANSMIT_PRINTER_STATUS = 0x04;
        final byte PRINT_STATUS = 0x04;
        byte status = 0x00;
        int ret;
        byte[] result = new byte[4];
        byte[] command = {CMD_INIT_PRINTER, CMD_TRANSMIT_PRINTER_STATUS, PRINT_STATUS};

        Logger.info("Enter getStatus");
        if (isClosed()) {
            return -1;
        }

        // Unread bytes are discarded so the status read below sees only the reply to this request.
        this.comm.reset();
        int resWrite = this.comm.send(command, 3);
        if (resWrite != 3) {
            Logger.debug("getStatus | commWrite = {}", resWrite);
            return -1;
        }

        long startT = System.currentTimeMillis();
        // Busy-polls for up to 1000 ms and keeps byte 0 of the first nonzero-length read. With no
        // reply, status stays 0 and the method returns 0.
        while (System.currentTimeMillis() - startT < 1000) {
            if (this.comm.read(result, 4) > 0) {
                status = result[0];
                break;
            }
        }

        Logger.info("getStatus status {}", String.format("0x%02X", status));
        // Any byte other than the three listed counts as normal.
        switch(status) {
            case 0x16:
            case 0x72:
            case 0x32:
                ret = -1005;
                break;
            default:
                ret = 0;
        }

        return ret;
    }

    /**
     * 初始化打印机(清空缓存)
     * @param method 打印方式
     */
    public void initPrinterMode(byte method) {
        Logger.info("Enter printerInit");

        // A new printer discards anything already buffered. The mode byte and centre alignment
        // become the first buffered bytes.
        this.printer = new EscPosPrinter();
        this.printer.init();
        this.printer.writeByte(method);
        this.printer.setAlignment(EscPosPrinter.Alignment.CENTER);
    }

    /**
     * 初始化打印机
     */
    public void initPrinter() {
        Logger.info("Enter printerInit");
        byte method = 0x03;
        initPrinterMode(method);
    }

    /**
     * 发送打印机指令
     * @return
     *      -1 - 打印设备未打开或参数错误
     *      0 - 已开始发送指令，结果通过回调返回
     *          (回调 0 - 正常, -1 - 写入失败, -1005 - 打印机状态异常)
     */
    public int startPrint(final ResponseCallback callback) {
        Logger.info("Enter startPrint");

        // `initPrinter` or `initPrinterMode` must have run, otherwise `printer` is null and this
        // returns -1.
        if (printer == null || comm == null || callback == null) {
            return -1;
        }

        // The `Vector<Byte>` is copied into a plain array that the worker thread owns.
        Vector<Byte> buffer = printer.getBuffer();
        final byte[] data = new byte[buffer.size()];
        int n = 0;
        for (Byte item : buffer) {
            data[n++] = item;
        }
        // The printer is replaced before the thread starts, so new appends begin a separate job.
        printer = new EscPosPrinter();
        // The transport is captured here, so a later `close` does not change which port the thread
        // uses.
        final Transport port = comm;

        new Thread() {
            public void run() {
                byte[] temp = new byte[3];
                int i, ret;

                port.reset();
                i = port.send(data, data.length);
                Logger.debug("data.length {}", data.length);
                // Logs the data in 1000-byte slices: 2500 bytes give 3 slices (0 to 1000, 1000 to
                // 2000, 2000 to 2500), and 2000 bytes give a third, empty slice.
                for (int j = 0; j < data.length / 1000 + 1; j ++) {
                    int jStart = j * 1000;
                    int jEnd = Math.min(j * 1000 + 1000 , data.length);
                    Logger.debug("start {}; end {}", jStart, jEnd);

                    Logger.debug("print data {}", HexUtil.toHexString(Arrays.copyOfRange(data, jStart, jEnd)));
                }
                if (i == data.length) {
                    long start = System.currentTimeMillis();
                    // Busy-waits up to 10 s for any reply. If none comes, `temp[0]` stays 0 and
                    // the job counts as normal.
                    while (true) {
                        if (System.currentTimeMillis() - start < 10 * 1000) {
                            if ((ret = port.read(temp, temp.length)) > 0) {
                                Logger.info("commRead ret {}", ret);
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    switch (temp[0]) {
                        case 0x16:
                        case 0x72:
                        case 0x32:
                            i = -1005;
                            break;
                        default:
                            i = 0;
                    }
                    // The callback runs on this worker thread, not the main thread.
                    callback.onResponse(i, null);
                } else {
                    callback.onResponse(-1, null);
                }
            }
        }.start();
        return 0;
    }

    /**
     * 发送二进制数据到打印机
     * @return
     *      -1 - 打印设备未打开或发送失败
     *      0 - 发送成功
     */
    public int sendBuffer() {
        Logger.info("Enter startPrint");
        if (this.printer == null || this.comm == null) {
            return -1;
        }
        // Writes synchronously and reads no status afterwards.
        Vector<Byte> buffer = this.printer.getBuffer();
        final byte[] data = new byte[buffer.size()];

        int i = 0;
        for (Byte item : buffer) {
            data[i++] = item;
        }
        // Starts a fresh buffer even if the write below fails, so a failed job is not resent.
        this.printer = new EscPosPrinter();
        Logger.debug(HexUtil.toHexString(data));
        int res = this.comm.send(data, data.length);
        if (res != data.length) {
            Logger.debug("startPrint | commWrite = {}", res);
            return -1;
        }
        return 0;
    }

    public void sendControl(byte control) {
        if (printer == null) {
            return;
        }
        printer.writeControl(control);
    }


    /**
     * 添加打印字符串到缓存
     * @param str
     * @return 0 为成功，-1 为打印机未初始化
     */
    public int appendPrnStr(String str) {
        Logger.info("Enter appendPrnStr");
        if (this.printer == null) {
            return -1;
        }
        // A newline is added and the text is encoded as GBK; the two-argument overload lets the
        // caller choose the charset.
        this.printer.appendText(str + "\n", "GBK");
        return 0;
    }

    /**
     * 添加打印字符串到缓存 并指定编码
     * @param str
     * @param charset
     * @return 0 为成功，-1 为打印机未初始化
     */
    public int appendPrnStr(String str, String charset) {
        Logger.info("Enter appendPrnStr");
        if (this.printer == null) {
            return -1;
        }
        this.printer.appendText(str + "\n", charset);
        return 0;
    }

    /**
     * 添加打印条形码到缓存
     * @param content 要编码的文字
     * @param width 条码宽度
     * @param height 条码高度
     * @param option 选项 输出何处 BarcodeOption.?
     * @param type 条码类型 BarcodeType.?
     */
    public void appendCodeBar(String content, int width, int height,
        EscPosPrinter.BarcodeOption option, EscPosPrinter.BarcodeType type) {
        Logger.info("Enter appendCodeBar");

        // `printer` must be set first, since it is used without a null check. Width and height are
        // cut to a byte, so 300 becomes 44.
        this.printer.setBarcodeHeight((byte) height);
        this.printer.setBarcodeWidth((byte) width);
        this.printer.setBarcodeOption(option);
        if (type == EscPosPrinter.BarcodeType.BARCODE_UPC_A) {
            this.printer.printUpcA(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_UPC_E) {
            this.printer.printUpcE(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_JAN13) {
            this.printer.printJan13(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_JAN8) {
            this.printer.printJan8(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_CODE39) {
            this.printer.printCode39(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_ITF) {
            this.printer.printItf(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_CODABAR) {
            this.printer.printCodabar(this.printer.encodeBarcode(content));

        } else if (type == EscPosPrinter.BarcodeType.BARCODE_CODE93) {
            this.printer.printCode93(this.printer.encodeBarcode(content));

        } else {
            this.printer.printCode128(this.printer.encodeBarcode(content));
        }
    }

    /**
     * 添加打印二维码到缓存
     * @param content
     * @param size 大小
     */
    public void appendQRCode(String content, int size) {
        Logger.info("Enter appendQRCode");

        // Uses a fixed model byte; `size` is cut to a byte. `printer` must already exist.
        this.printer.setQRModel((byte) 0x31);
        this.printer.setQRSize((byte) size);
        this.printer.appendQRData(content);
        this.printer.printQRCode();
    }

    /**
     * 添加打印设置模式到缓存
     * @param charFormat 字符格式
     * @param charUnderline 设置是否下划线
     * @param charReverse 设置是否反白
     * @param heightZoom 是否加高一倍字
     * @param widthZoom 是否加宽一倍字
     */
    public void setPrintModes(EscPosPrinter.FontMode charFormat, EscPosPrinter.Style charUnderline,
         EscPosPrinter.Style charReverse, EscPosPrinter.Style heightZoom, EscPosPrinter.Style widthZoom) {
        if (printer == null) {
            return;
        }

        // `charFormat` must be non-null because it is logged through `toString()`.
        Logger.info("Enter setPrintModes {}", charFormat.toString());
        this.printer.setModes(charFormat, charUnderline, charReverse, heightZoom, widthZoom);
    }

    /**
     * 添加位图到缓存
     * @param bmp
     * @param radio 缩放比例
     * @param mode 位图打印模式
     */
    public void appendBitmap(Bitmap bmp, int radio, int mode) {
        Logger.info("Enter appendBitmap");
        if (bmp == null) {
            Logger.info("bmp.  null ");
            return;
        }

        // `w`, the target pixel width, is the clamped `radio`.
        radio = MathUtil.clamp(radio, 7, 8, 8);
        int w = radio;
        // Keeps the aspect ratio: a 400x200 bitmap scaled to w = 384 gives h = 192.
        int h = bmp.getHeight() * w / bmp.getWidth();
        int[] intArray = BitmapEncoder.readPixels(bmp);
        int[] intData = BitmapEncoder.dither(intArray, w, h);
        byte[] packedData = BitmapEncoder.packBits(intData);
        // Height is recomputed from the packed length, so the header matches the data actually
        // written.
        h = packedData.length / w;
        // Width is sent in bytes of 8 pixels and height in rows, each split low byte then high
        // byte. For example, w = 384 gives 48 and 0, and h = 300 gives 44 and 1.
        byte widthLo = (byte) (w / 8 % 256);
        byte widthHi = (byte) (w / 8 / 256);
        byte heightLo = (byte) (h % 256);
        byte heightHi = (byte) (h / 256);

        byte[] bmpHead = new byte[8];
        bmpHead[0] = 0x1D;
        bmpHead[1] = 0x76;
        bmpHead[2] = 0x30;
        // Only the lowest bit of `mode` reaches the header.
        bmpHead[3] = (byte) (mode & 0x01);
        bmpHead[4] = widthLo;
        bmpHead[5] = widthHi;
        bmpHead[6] = heightLo;
        bmpHead[7] = heightHi;

        // `printer` must already exist, since these writes have no null check.
        printer.writeBytes(bmpHead);
        byte[] intDataByte = BitmapEncoder.encodeRaster(packedData);
        printer.writeBytes(intDataByte);
    }

    /**
     * 设置字符的对齐方式
     * @param Alignment
     */
    public void setAlign(EscPosPrinter.Alignment Alignment) {
        if (printer == null) {
            return;
        }

        // The alignment applies to content appended after this call.
        Logger.info("Enter setAlign {}", Alignment.toString());
        this.printer.setAlignment(Alignment);
    }
}
