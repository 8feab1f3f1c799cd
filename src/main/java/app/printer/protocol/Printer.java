/*
 * Sends print data to a printer accessory through PosAccessoryManager and reports the outcome to a
 * PrintCallback. A job calls reset(), then printText or printBitmap to buffer items with a copy of
 * the current params, then start(). start() flushes the buffer into PrintQueue on one thread and
 * runs PrintWorker on another to frame and transmit each batch. The job ends on a success reply
 * for the last frame, when StatusPoller sees replies stop, or on an error reply. The shared flags
 * hasError and finished stop the worker loop and keep callbacks from repeating.
 */
package app.printer.protocol;

import android.graphics.Bitmap;

import com.tormerix.print.DataCollecter;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.printer.PosPrinterInfo;
import com.pos.sdk.utils.PosByteArray;

import app.payment.CapabilityConfig;
import app.util.HexUtil;
import callback.PrintCallback;
import logging.Logger;

/**
 * Drives one print job. Text and bitmaps go into buffer, start() streams them as numbered frames,
 * and PrinterListener counts replies to decide when the job is done.
 */
public class Printer {
    public PosAccessoryManager accessoryManager = PosAccessoryManager.getDefault();
    public PrinterListener listener = new PrinterListener();
    public PosPrinterInfo printerInfo = new PosPrinterInfo();
    public static Printer instance;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_QUAD = 4;
    public int mode = 0;
    public boolean hasError = false;
    public PrintBuffer buffer = null;
    public PrintParams params = null;
    public PrintCallback callback = null;
    public int sendIndex = 0;
    /**
     * Set only when the final batch is sent, so a success reply before then cannot end the job.
     */
    public boolean started = false;
    public boolean finished = false;
    /**
     * Counts frames sent by PrintWorker; frames from sendData do not add to it.
     */
    public int sentChunks = 0;
    public int ackCount = 0;
    /**
     * Frame sequence number. start() and sendData() restart it at 1, and as a byte it wraps to
     * -128 after 127.
     */
    public byte sequence = 1;
    public int copies = 1;

    public static Printer getInstance() {
        if (instance == null) {
            instance = new Printer();
        }
        return instance;
    }

    public Printer() {
        buffer = new PrintBuffer();
        params = new PrintParams(1, 0, 10);
        // 设置走纸长度
        setFeedLength(1500);
    }

    public void setParams(PrintParams params) {
        this.params = params;
    }

    public void printBitmap(Bitmap bitmap) {
        // Stores a copy of params, so a later setParams or change to that object leaves this item
        // unchanged.
        buffer.addBitmap(bitmap, params.copy());
    }

    public void printBitmapWithParams(Bitmap bitmap, PrintParams params) {
        // The caller's params are copied too, so reusing and changing that object afterwards does
        // not alter this item.
        buffer.addBitmap(bitmap, params.copy());
    }

    public void printText(String text) {
        buffer.addText(text, params.copy());
    }

    public void printTextWithParams(String text, PrintParams params) {
        buffer.addText(text, params.copy());
    }

    /**
     * Clears buffer, queue and counters. start() clears none of these, so without reset() the old
     * items and ack counts carry into the next job.
     */
    public void reset() {
        // 清除待打印数据
        buffer.clear();
        // 清除打印队列
        PrintQueue.getInstance().clear();
        sentChunks = 0;
        ackCount = 0;
        hasError = false;
        started = false;
        finished = false;
        this.accessoryManager.registerListener(listener);
    }

    /**
     * callback must not be null; onStart runs on the calling thread before anything is queued.
     */
    public void start(PrintCallback callback) {
        this.callback = callback;
        callback.onStart();
        // 将数据添加到打印队列中
        buffer.flushToQueue();
        // 注册回调
        this.accessoryManager.registerListener(listener);
        // Worker frames start again at sequence 1 for every job.
        sequence = 1;
        // The worker may poll before the converter thread adds anything; it then gets PRE and
        // polls again.
        new Thread(new PrintWorker(this)).start();
    }

    /**
     * 设置走纸长度
     */
    public void setFeedLength(int length) {
        byte[] param = new byte[4];
        param[0] = 'A';
        param[1] = 0x02;
        // The length goes as a high byte then a low byte: 1500 becomes 5 and 220, since 5 × 256 +
        // 220 = 1500. From 65536 up the high bits are lost.
        param[2] = (byte) (length / 256);
        param[3] = (byte) (length % 256);
        // The listener is detached while this command is sent; reset() and start() attach it
        // again. A reply to this command is therefore not counted in ackCount.
        this.accessoryManager.unregisterListener(this.listener);
        // When the extended API exists, spNum - 1 goes as its first argument; otherwise the plain
        // call is used. Every frame sent in this class makes the same choice.
        if (CapabilityConfig.getInstance().isSpNumApiExist()) {
            this.accessoryManager.transmitRawCmdEx(CapabilityConfig.getInstance().spNum - 1, true,
                    FrameBuilder.buildShortFrame((byte) 49, param, (byte) 1), new PosByteArray());
        } else {
            this.accessoryManager.transmitRawCmd(true, FrameBuilder.buildShortFrame((byte) 49, param, (byte) 1),
                    new PosByteArray());
        }
    }

    /**
     * Sends data straight to the accessory in frames of cacheSize × 48 bytes, bypassing PrintQueue
     * and the reply counters, with sequence restarted at 1. Example: if a frame held 960 bytes,
     * 2000 bytes give count 3 and frames of 960, 960 and 80 bytes. Empty data sends nothing.
     */
    public final void sendData(byte[] data) {
        // 分包打印
        int chunkSize = DataCollecter.cacheSize * 48;
        int count = (data.length + chunkSize - 1) / chunkSize;
        byte[] chunk;
        sequence = 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                chunk = new byte[data.length - (chunkSize) * (count - 1)];
            } else {
                chunk = new byte[chunkSize];
            }
            System.arraycopy(data, (chunkSize) * i, chunk, 0, chunk.length);
            if (CapabilityConfig.getInstance().isSpNumApiExist()) {
                this.accessoryManager.transmitRawCmdEx(CapabilityConfig.getInstance().spNum - 1, false,
                        FrameBuilder.buildCommandFrame((byte) 50, chunk, sequence), new PosByteArray());
            } else {
                this.accessoryManager.transmitRawCmd(false, FrameBuilder.buildCommandFrame((byte) 50, chunk, sequence),
                        new PosByteArray());
            }
            sequence++;
        }
    }

    public void sendBitmap(Bitmap bitmap, PrintParams params) {
        byte[] data = DataCollecter.bitmapToPrintData(bitmap, params);
        sendData(data);
    }

    public void sendText(String text, PrintParams params) {
        byte[] data = DataCollecter.textToPrintData(text, params);
        sendData(data);
    }


    /**
     * Polls PrintQueue until hasError is set or a FINISH result arrives, sending one command frame
     * per DATA batch and counting each in sentChunks.
     */
    public static class PrintWorker implements Runnable {
        public final Printer printer;

        public PrintWorker(Printer printer) {
            this.printer = printer;
        }

        @Override
        public void run() {
            printer.sendIndex = 0;
            while (!printer.hasError) {
                PrintResult result = PrintQueue.getInstance().nextPrintData();
                Logger.log(this.getClass(), Logger.TAG, "获取打印队列状态  " + result.getStatus());
                switch (result.getStatus()) {
                    case PrintResult.STATUS_FINISH:
                        // 开线程,延时，打印完成
                        if (result.getData() != null) {
                            printer.sentChunks++;
                            // started is set and the poller launched before the last frame goes
                            // out, so the poller's first saved ackCount may predate that frame's
                            // reply.
                            printer.started = true;
                            new Thread(new StatusPoller(this)).start();
                            if (CapabilityConfig.getInstance().isSpNumApiExist()) {
                                printer.accessoryManager.transmitRawCmdEx(CapabilityConfig.getInstance().spNum - 1, false,
                                        FrameBuilder.buildCommandFrame((byte) 50, result.getData(), printer.sequence), new PosByteArray());
                            } else {
                                printer.accessoryManager.transmitRawCmd(false,
                                        FrameBuilder.buildCommandFrame((byte) 50, result.getData(), printer.sequence), new PosByteArray());
                            }
                            printer.sequence++;
                        }
                        return;
                    case PrintResult.STATUS_DATA:
                        // 发送打印指令
                        printer.sentChunks++;
                        if (CapabilityConfig.getInstance().isSpNumApiExist()) {
                            printer.accessoryManager.transmitRawCmdEx(CapabilityConfig.getInstance().spNum - 1, false,
                                    FrameBuilder.buildCommandFrame((byte) 50, result.getData(), printer.sequence), new PosByteArray());
                        } else {
                            printer.accessoryManager.transmitRawCmd(false,
                                    FrameBuilder.buildCommandFrame((byte) 50, result.getData(), printer.sequence), new PosByteArray());
                        }
                        printer.sequence++;
                        break;
                    // PRE loops straight back to poll again with no pause.
                    case PrintResult.STATUS_PRE:
                        break;
                }
            }
        }

        /**
         * Checks every 500 ms whether ackCount has moved. It stops without a callback once the job
         * is finished, has failed, or every sent frame has a reply; if no new reply came during
         * the interval it ends the job itself. Example: sentChunks 5, ackCount 3 at start, 4 after
         * the first wait, still 4 after the second: the first check saves 4, the second calls
         * onFinish.
         */
        public static class StatusPoller implements Runnable {
            private final PrintWorker worker;

            public StatusPoller(PrintWorker worker) {
                this.worker = worker;
            }

            @Override
            public void run() {
                int savedCount = worker.printer.ackCount;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (worker.printer.finished || worker.printer.hasError
                            || worker.printer.ackCount == worker.printer.sentChunks) {
                        return;
                    } else if (worker.printer.ackCount == savedCount) {
                        // 应答不再增加：先查询SP版本，再回调打印完成
                        worker.printer.finished = true;
                        worker.printer.accessoryManager.getSpVersion();
                        worker.printer.callback.onFinish();
                        return;
                    } else {
                        savedCount = worker.printer.ackCount;
                    }
                }
            }
        }
    }

    /**
     * Receives the accessory manager's events and writes the outer Printer's flags and counters
     * directly.
     */
    public class PrinterListener implements PosAccessoryManager.EventListener {
        public PrinterListener() {
        }

        @Override
        public void onInfo(PosAccessoryManager manager, int what, int extra) {
            //nothing to do
            Logger.log(this.getClass(), Logger.TAG, "onInfo " + what + " " + extra);
        }

        @Override
        public void onError(PosAccessoryManager manager, int what, int extra) {
            Logger.log(this.getClass(), Logger.TAG, "onError " + what + " " + extra);
            hasError = true;
            // Checking finished keeps an error from following an earlier finish or error callback.
            if (!finished && callback != null) {
                finished = true;
                callback.onError(-40005, "Other errors");
            }
        }

        public void onTransmitRawCmdRet(PosAccessoryManager manager, byte[] response) {
            Logger.log(this.getClass(), Logger.TAG, "onTransmitRawCmdRet " + HexUtil.toHex(response, response.length));
            // Replies of one byte or less are ignored and not counted.
            if (response.length <= 1) {
            } else {
                ackCount++;
                Logger.log(this.getClass(), Logger.TAG, "printTime " + sentChunks);
                Logger.log(this.getClass(), Logger.TAG, "callbacktime " + ackCount);
                // Bytes 5 and 6 carry the reply status; 00 00 counts as success and ends the job
                // once every sent frame has a reply, e.g. with sentChunks 3 the third such reply
                // calls onFinish.
                if (response[5] == 0x00 && response[6] == 0x00) {
                    if (ackCount == sentChunks && started && !finished) {
                        finished = true;
                        accessoryManager.getSpVersion();
                        callback.onFinish();
                    }
                } else if (response[5] == (byte) (0xfd) && response[6] == (byte) (0xa7) && !finished) {// 打印缺纸
                    Logger.log(this.getClass(), Logger.TAG, "缺纸");
                    Logger.log(this.getClass(), Logger.TAG, "Paper deficiency");
                    hasError = true;
                    finished = true;
                    callback.onError(-40002, "Printer needs paper");
                } else if (response[5] == (byte) (0xfd) && response[6] == (byte) (0xa6) && !finished) {// 打印过热
                    Logger.log(this.getClass(), Logger.TAG, "过热");
                    Logger.log(this.getClass(), Logger.TAG, "overheating");
                    hasError = true;
                    finished = true;
                    callback.onError(-40003, "The printer is overheating");
                } else if (!finished) {
                    hasError = true;
                    finished = true;
                    callback.onError(-40005, "Other errors");
                }
            }
        }
    }

}
