/*
 * Queues text, label, barcode, QR-code and bitmap elements as PrintElement objects in printItems,
 * then prints them on a thermal printer through the Ddi native calls. The element-adding methods
 * validate their input, copy the current itemSpacing into a new element and append it, and
 * addBitmap scales images to at most 384 pixels wide. printAsync opens the printer with
 * initPrinter, hands a snapshot of the queue to a PrintConverter running against a new handler
 * thread, and receives rendered byte buffers as message 0, which insertPrintData sends to the
 * printer. Message 1 ends the job in finishPrint, which feeds paper, waits for ready status, drops
 * the printed items, closes the printer and reports through the listener. A non-null handler marks
 * a running job, and getStatus (also run by the constructor) resets the queue and settings only
 * while no job runs.
 */
package app.printer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dorvovan.libgencode.GenCode;
import com.xinguodu.ddiinterface.Ddi;

import util3.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterService implements PrinterDriver{
    public final	String	logTag				= "PrinterService";
    public static final int	STATE_IDLE			= 0x00;
    public static final int	STATE_BUSY 			= 0x01;
    public Context context;
    /**
     * Non-null only while a job runs: printAsync creates it and finishPrint nulls it, so
     * printAsync and getStatus both treat it as the busy flag.
     */
    public Handler handler;
    /**
     * Default of 2 is restored by getStatus; negative values are rejected by setDensity.
     */
    public int itemSpacing = 2;
    /**
     * Copy-on-write because items are added from caller threads while finishPrint removes the
     * finished job's items on the printer thread.
     */
    public List<PrintElement> printItems	= new CopyOnWriteArrayList<>();
    /**
     * Size of the snapshot taken by printAsync, so finishPrint removes exactly the printed items
     * and keeps any queued while the job ran.
     */
    private int jobItemCount;
    /**
     * Starts true and turns false after the first failed call to the newer Ddi functions; it is
     * never set back to true on this instance.
     */
    public boolean useNewApi	= true;
    /**
     * Applied to the printer only in initPrinter, so setLevel takes effect at the next printAsync;
     * LEVEL_0 also changes the code byte in insertPrintData.
     */
    public DensityLevel		grayLevel		= null;
    /**
     * Passed to each new PrintConverter in printAsync when set; setTypeface ignores null, so only
     * getStatus clears it.
     */
    public Typeface typeface;

    /**
     * Lookup from a regular font to its bold variant, filled once by initFontMap and read by
     * applyAsciiFont.
     */
    public HashMap<FontType,FontType> fontMap;

    /**
     * Queues one two-column text element. Returns -1006 if either string is null, both are empty,
     * or fontSize is negative, -1002 if building it throws, and 0 otherwise.
     */
    @Override
    public int printLabel(String str, String rightStr, int fontSize, PrintStyle style) {
        try {
            if(str==null||rightStr==null||(TextUtils.isEmpty(str)&&TextUtils.isEmpty(rightStr))||fontSize<0){
                return -1006;
            }
            PrintElement pItem = new PrintElement();
            pItem.type= 0;
            pItem.fontSize = fontSize;
            pItem.align = 0;
            pItem.leftText = str;
            pItem.rightText = rightStr;
            // The current itemSpacing is copied into each element when it is queued, so setDensity
            // affects only later items.
            pItem.spacing = itemSpacing;
            if (style != null) {
                pItem.underline = style.isBold();
                //向右偏移的距离
                pItem.offset = style.getSpacing();
                //反显
                pItem.bold = style.isInvert();
                //2倍宽
                pItem.doubleWidth = style.isUnderline();
                //2倍高
                pItem.doubleHeight = style.isReverse();
            }
            // The bold code is chosen only for inverted styles whose combined text has at least
            // one character that hasDoubleByteChar counts, e.g. an inverted style with rightStr
            // "中" gives FONT_BOLD, while "AB" alone gives FONT_SMALL.
            if (pItem.bold&&(hasDoubleByteChar(str+rightStr))) {
                pItem.code = (byte)ElementType2.FONT_BOLD.ordinal();
            }else {
                pItem.code = (byte)ElementType2.FONT_SMALL.ordinal();
            }
            this.printItems.add(pItem);
        }
        catch(Exception | NoSuchMethodError |UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }
    /**
     * Always prints the human-readable text under the barcode by passing textShow as true.
     */
    @Override
    public int printBarcode(String data, int width, int height, int barWidth, BarcodeFormat format, Alignment align) {
        return printBarcodeWithText(data,width,height,barWidth,format,align,true);
    }

    /**
     * Splits content on each newline and queues one clone of basePItem per line. For example
     * "a\n\nb" queues "a", "" and "b", so blank lines between newlines are kept, while "a\n"
     * queues only "a" because an empty final segment is dropped.
     */
    public final void addMultilineText(String content,PrintElement basePItem) {
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(content);
        int i =0;
        while (m.find()) {
            String str = content.substring(i,m.start());
            if(!TextUtils.isEmpty(str)){
                PrintElement itemClone = (PrintElement) basePItem.clone();
                itemClone.setText(str);
                this.printItems.add(itemClone);
            }else{
                PrintElement itemClone = (PrintElement) basePItem.clone();
                itemClone.setText("");
                this.printItems.add(itemClone);
            }
            // Moves past the single newline character so it is not included in the next segment.
            i = m.start()+1;
        }
        String str = content.substring(i);
        if(!TextUtils.isEmpty(str)){
            PrintElement itemClone = (PrintElement) basePItem.clone();
            itemClone.setText(str);
            this.printItems.add(itemClone);
        }
    }

    /**
     * When proxyBold is set, swaps the config's Chinese-font slot for its bold counterpart from
     * fontMap, changing fontConfig in place, which is why callers pass a copy.
     */
    public final void applyAsciiFont(FontConfig fontConfig, boolean proxyBold) {
        if (fontConfig == null||!proxyBold){
            return;
        }
        FontType ascFont0 = fontConfig.getChineseFont();
        Logger.debug("ascFont0 "+ascFont0);
        // Fonts narrower than 8 pixels, or a missing font, are left unchanged.
        if (ascFont0==null||ascFont0.width<8)
            return;
        if (fontMap==null){
            initFontMap();
        }
        Iterator<Map.Entry<FontType, FontType>> iterator = fontMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<FontType, FontType> next = iterator.next();
            FontType key = next.getKey();
            FontType value = next.getValue();
            // Only an exact key match is replaced; fonts absent from the map keep their current
            // value.
            if (ascFont0.equals(key)){
                fontConfig.setChineseFont(value);
                return;
            }
        }
    }

    /**
     * Bold rendering is needed when the font config itself is bold or the style asks for
     * inversion; a null config never needs it.
     */
    public final boolean needsBoldFont(FontConfig fontConfig, PrintStyle style) {
        return fontConfig !=null&&(fontConfig.isBold()||(style!=null&&style.isInvert()));
    }

    /**
     * Builds the map only once; later calls keep the existing map.
     */
    public final void initFontMap() {
        if (fontMap == null) {
            fontMap = new HashMap<>();
            fontMap.put(FontType.ASC_SONG_8X16,FontType.ASC_SONG_BOLD_8X16);
            fontMap.put(FontType.ASC_SONG_12X24,FontType.ASC_SONG_BOLD_12X24);
            fontMap.put(FontType.ASC_SONG_16X24,FontType.ASC_SONG_BOLD_16X24);
            fontMap.put(FontType.ASC_SONG_16X32,FontType.ASC_SONG_BOLD_16X32);
            fontMap.put(FontType.ASC_SONG_16X48,FontType.ASC_SONG_BOLD_16X48);
            fontMap.put(FontType.ASC_MYuen_12X24,FontType.ASC_MYuen_BOLD_12X24);
            fontMap.put(FontType.ASC_MYuen_16X24,FontType.ASC_MYuen_BOLD_16X24);
            fontMap.put(FontType.ASC_MYuen_16X32,FontType.ASC_MYuen_BOLD_16X32);
            fontMap.put(FontType.ASC_MYuen_16X48,FontType.ASC_MYuen_BOLD_16X48);
            fontMap.put(FontType.ASC_SONG_24X48,FontType.ASC_SONG_BOLD_24X48);
            // These bold fonts map to themselves, so applyAsciiFont leaves an already-bold font
            // unchanged.
            fontMap.put(FontType.ASC_MYuen_BOLD_20X32,FontType.ASC_MYuen_BOLD_20X32);
            fontMap.put(FontType.ASC_SONG_BOLD_28X48,FontType.ASC_SONG_BOLD_28X48);
            fontMap.put(FontType.ASC_SONG_BOLD_16X16,FontType.ASC_SONG_BOLD_16X16);
        }
    }

    /**
     * Starts printing the queued items and returns at once, delivering the outcome later through
     * the listener on the printer thread. The return value reports only problems found before the
     * job starts: -2 for a null listener, -1001 for an empty queue, otherwise 0.
     */
    @Override
    public int printAsync(final boolean bQuickFeed, final PrintResultListener listener) {
        if (listener == null) {
            return  -2;
        } else if (this.handler != null) {
            Logger.warn("printer busy");
            listener.onPrintResult( -1004);
            return  0;
        } else if (this.printItems.size() == 0) {
            Logger.debug("Printer", "打印数据为空");
            return -1001;
        } else {
            Logger.debug("开始打印");
            // An open failure is reported through the listener as the converted status, and no
            // handler thread is created.
            int ret = initPrinter();
            if (ret != 0) {
                listener.onPrintResult( ret);
                return  0;
            } else {
                // The converter is given a snapshot of this.printItems, and the handler is created
                // before startConvert, so chunks always find a handler.
                final CopyOnWriteArrayList<PrintElement> jobItems = new CopyOnWriteArrayList<>(this.printItems);
                this.jobItemCount = jobItems.size();
                final PrintConverter converter = new PrintConverter(jobItems);
                if (typeface!=null){
                    converter.setTypeface(typeface);
                }
                // A dedicated looper thread receives the converter's buffers one at a time, so
                // printer writes are never made in parallel.
                HandlerThread thread = new HandlerThread("Printer");
                thread.start();
                this.handler = new Handler(thread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Message 0 carries a rendered buffer in obj and its data type in arg1,
                        // message 1 carries the final result in arg1, and message 2 is ignored.
                        switch(msg.what) {
                            case 0:
                                // Buffers that arrive after finishPrint cleared the handler are
                                // dropped.
                                if (PrinterService.this.handler == null) {
                                    return;
                                }

                                int result = PrinterService.this.insertPrintData((byte[])msg.obj, msg.arg1);
                                if (result != 0) {

                                    // On a print error, message 3 is put at the front of the
                                    // converter's own queue so it is handled before that thread's
                                    // pending work.
                                    Handler convertHandler = converter.getHandler();
                                    if (convertHandler != null) {
                                        convertHandler.sendMessageAtFrontOfQueue(convertHandler.obtainMessage(3));
                                    }

                                    // Puts the finish request ahead of any queued buffers so the
                                    // job ends with the error result.
                                    this.sendMessageAtFrontOfQueue(this.obtainMessage(1, result, 0));
                                }
                            // Case 0 falls through to this break, so a successful buffer never
                            // reaches finishPrint.
                            case 2:
                                break;
                            case 1:
                                // Discards buffers still queued so nothing more is printed after
                                // the job ends.
                                this.removeMessages(0);
                                PrinterService.this.finishPrint(msg.arg1, bQuickFeed, listener);
                        }

                        super.handleMessage(msg);
                    }
                };
                // The handler already exists here, so every buffer the converter posts has a
                // destination.
                converter.start(this.handler);
                return 0;
            }
        }
    }

    /**
     * Works out the final code, then cleans up in a fixed order: remove the printed items, close
     * the printer, stop the looper and clear the busy flag, and only then call the listener, so a
     * new job may be started from inside the callback.
     */
    public final void finishPrint(int result, boolean bQuickFeed, PrintResultListener listener) {
        int ret;
        int status;
        if (result == 0) {
            ret = 0;
            if (bQuickFeed) {
                // The quick feed advances 90 units on a G870 model and 140 on others; any nonzero
                // Ddi result becomes -1001.
                ret = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90:140) == 0 ? 0 : -1001;
            }

            if (ret == 0) {
                // After a successful feed the result is whatever status the printer reaches once
                // it stops reporting busy.
                ret = waitUntilReady();
            } else {
                // A failed feed is replaced by the printer's current status when that status is
                // not ready, otherwise -1001 is kept.
                status = this.convertStatus(Ddi.ddi_thmprn_get_status());
                if (status != 0) {
                    ret = status;
                }
            }
        } else {
            // A failed job reports the printer's status when it explains the error, otherwise
            // -1001.
            int stat = this.convertStatus(Ddi.ddi_thmprn_get_status());
            if (stat != 0) {
                ret = stat;
            } else {
                ret = -1001;
            }
        }

        // Removes items from the front because the snapshot was taken from the front of the queue;
        // the isEmpty check stops early if getStatus is not the only thing that can shrink the
        // list.
        for (int i = 0; i < this.jobItemCount && !this.printItems.isEmpty(); i++) {
            this.printItems.remove(0);
        }
        Ddi.ddi_thmprn_close();
        this.handler.getLooper().quit();
        this.handler = null;
        listener.onPrintResult( ret);
    }

    /**
     * Polls the printer every 100 ms while its status maps to -1009 (Ddi status 2) and returns the
     * first other converted status, 0 when Ddi reports 1. An interrupt is logged and polling
     * continues.
     */
    public final int waitUntilReady() {
        int ret;
        do {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ret = this.convertStatus(Ddi.ddi_thmprn_get_status());
        } while(ret == -1009);

        return ret;
    }

    /**
     * Sends one rendered buffer to the printer. The buffer's last byte is a parameter, not image
     * data, so only length - 1 bytes are printed; a 49-byte buffer prints 48 bytes and passes byte
     * 48 to ddi_thmprn_param_set.
     */
    public final int insertPrintData(byte[] dataBuffer, int dataType) {
        Logger.debug("handleInsertPrintData type:{}", new Object[]{dataType});

        try {
            if (this.useNewApi) {
                // At gray level LEVEL_0 the trailing byte is overwritten with FONT_SMALL's
                // ordinal, replacing whatever code the converter put there.
                if (this.grayLevel!=null&&this.grayLevel == DensityLevel.LEVEL_0) {
                    dataBuffer[dataBuffer.length - 1] = (byte)ElementType2.FONT_SMALL.ordinal();
                }

                Ddi.ddi_thmprn_param_set(dataBuffer[dataBuffer.length - 1], 0, 0, 0, 0);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            // Any failure here, including a missing native method, switches this instance to the
            // older print call for all later buffers.
            Logger.warn("不支持新打印接口");
            this.useNewApi = false;
        }

        int ret;
        if (this.useNewApi) {
            try {
                // If the newer call is not supported, the same buffer is resent with the older
                // call, so the data is still printed once.
                ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(dataBuffer, dataBuffer.length - 1);
            } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
                Logger.warn("不支持新打印接口");
                this.useNewApi = false;
                ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(dataBuffer, dataBuffer.length - 1);
            }
        } else {
            ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(dataBuffer, dataBuffer.length - 1);
        }

        Logger.debug("ddi打印返回值{}", new Object[]{ret});
        if (ret != 0) {
            // Ddi result 1 is handled by waiting for the printer to leave the busy state and
            // returning its final status; other nonzero results become -1001.
            if (ret == 1) {
                ret = this.waitUntilReady();
            } else {
                ret = -1001;
            }
        }

        return ret;
    }

    /**
     * Opens the printer and applies grayLevel. Returns 0 on success or the converted open result,
     * and in that case no level is sent.
     */
    public final int initPrinter() {
        int ret = Ddi.ddi_thmprn_open();
        if (ret != 0) {
            return this.convertStatus(ret);
        } else {
            if (this.grayLevel!=null) {
                Logger.debug("current gray level:{}", this.grayLevel);
                // Each level from LEVEL_0 to LEVEL_4 is passed to Ddi.h0 as the number 0 to 4; a
                // null level sends nothing.
                switch(this.grayLevel) {
                    case LEVEL_0:
                        Ddi.h0(0);
                        break;
                    case LEVEL_1:
                        Ddi.h0(1);
                        break;
                    case LEVEL_2:
                        Ddi.h0(2);
                        break;
                    case LEVEL_3:
                        Ddi.h0(3);
                        break;
                    case LEVEL_4:
                        Ddi.h0(4);
                        break;
                    // Any other level is stored and sent as LEVEL_1.
                    default:
                        this.grayLevel = DensityLevel.LEVEL_1;
                        Ddi.h0(1);
                }
            }
            return  0;
        }
    }


    /**
     * Runs getStatus so a new instance starts with an empty queue, spacing 2, LEVEL_1 and the font
     * map built.
     */
    public PrinterService(Context context) {
        this.context = context;
        getStatus();
    }

    /**
     * Resets the queue and every setting to defaults and returns 0, or returns -1004 and changes
     * nothing while a job runs, so queued items are discarded by this call.
     */
    @Override
    public int getStatus() {
        if (handler != null) {
            return  -1004;
        }

        printItems.clear();
        itemSpacing = 2;
        grayLevel = DensityLevel.LEVEL_1;
        typeface = null;
        initFontMap();
        return 0;
    }

    /**
     * Maps Ddi status codes to this driver's codes: 1 becomes 0, 2 becomes -1009, 3 becomes -1005,
     * 4 becomes -1008, -4 becomes -1010, and anything else, including 0, becomes -1001.
     */
    public final int convertStatus(int ddiStatus) {
        int ret;
        switch(ddiStatus) {
            case -4:
                ret =  -1010;
                break;
            case 1:
                ret = 0;
                break;
            case 2:
                ret = -1009;
                break;
            case 3:
                ret = -1005;
                break;
            case 4:
                ret =  -1008;
                break;
            default:
                ret =  -1001;
        }

        Logger.debug("convertStatus in {},out {}", new Object[]{ddiStatus, ret});
        return ret;
    }

    /**
     * Opens the printer, reads and converts one status and closes it again; returns -1 if a Ddi
     * call throws.
     */
    @Override
    public int getPaperStatus() {
        try {
            int e = Ddi.ddi_thmprn_open();
            if (e != 0) {
                // When open fails, its result is converted and returned without a close call.
                return this.convertStatus(e);
            } else {
                int result = Ddi.ddi_thmprn_get_status();
                Logger.debug("获取打印机的状态为："+result);
                int ret = this.convertStatus(result);
                Ddi.ddi_thmprn_close();
                return  ret;
            }
        } catch (Exception |NoSuchMethodError| UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return -1;
    }


    /**
     * Sets the spacing copied into items queued afterwards; items already queued keep their value
     * and negatives are ignored.
     */
    @Override
    public void setDensity(int spacing) {
        if (spacing < 0) {
            return;
        } else {
            this.itemSpacing = spacing;
        }
    }


    /**
     * Feeds paper by the given amount at once rather than queuing it, waits for ready status if
     * the feed succeeded, then closes the printer; errors are only logged.
     */
    @Override
    public void setLineSpacing(int spacing) {
        if (spacing >= 0 && spacing >= 0) {

            try {
                Ddi.ddi_thmprn_open();
                if (Ddi.ddi_thmprn_feed_paper(spacing) == 0) {
                    this.waitUntilReady();
                }


                Ddi.ddi_thmprn_close();
            } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the level for the next initPrinter; null is ignored.
     */
    @Override
    public void setLevel(DensityLevel level) {
        if (level == null) {
            return;
        } else {
            this.grayLevel = level;
        }
    }

    /**
     * Queues content as a QR-code image rather than as text: GenCode writes a PNG, which is
     * decoded, deleted and scaled to lineWidth before addBitmap queues it. Returns -1003 for empty
     * content, a width of 0 or less, a null alignment, or any generation failure.
     */
    @Override
    public int printText(String content, int lineWidth, Alignment alignment) {
        try {
            if(TextUtils.isEmpty(content)||lineWidth<=0||alignment==null){
                return -1003;
            }
            // Both QR methods use this same file name in the app's files directory, and it is
            // deleted right after decoding.
            String tmpFilePath = this.context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";
            int result = GenCode.genQrcode(content, 1,  1,2, tmpFilePath);
            if (result != 0) {
                return -1003;
            }

            Bitmap qrBitmap = BitmapFactory.decodeFile(tmpFilePath);
            (new File(tmpFilePath)).delete();
            Matrix matrix = new Matrix();
            // Scales uniformly so the width equals lineWidth; a 100-pixel code with lineWidth 300
            // gives a factor of 3.0 and a 300x300 image, which addBitmap shrinks again if it is
            // wider than 384.
            float scaleRatio = (float)lineWidth / (float)qrBitmap.getWidth();
            matrix.postScale(scaleRatio, scaleRatio);
            qrBitmap = Bitmap.createBitmap(qrBitmap, 0, 0, qrBitmap.getWidth(), qrBitmap.getHeight(), matrix, true);
            // Widths under 180 are tagged QRCODE_SMALL and all others QRCODE_BIG; that ordinal
            // becomes the element's code byte.
            return this.addBitmap(qrBitmap, alignment, lineWidth < 180 ? ElementType2.QRCODE_SMALL : ElementType2.QRCODE_BIG);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1003;
        }
    }

    /**
     * Same as printText but with caller-chosen margin (0 to 40) and ecc_level (0 to 3); values
     * outside these ranges return -1003.
     */
    @Override
    public int printTextBlock(String content, int lineWidth, int margin, int ecc_level, Alignment alignment) {
        try {
            if(TextUtils.isEmpty(content)||lineWidth<=0||margin>40||margin<0||ecc_level<0||ecc_level>3||alignment==null){
                return -1003;
            }
            // A margin of 0 is raised to 1 before generation.
            if (margin == 0) {
                margin = 1;
            }
            String tmpFilePath = this.context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";

            int result = GenCode.genQrcode(content, margin, ecc_level,2,tmpFilePath);
            if (result != 0) {
                return -1003;
            }

            Bitmap qrBitmap = BitmapFactory.decodeFile(tmpFilePath);
            (new File(tmpFilePath)).delete();
            Matrix matrix = new Matrix();
            float scaleRatio = (float)lineWidth / (float)qrBitmap.getWidth();
            matrix.postScale(scaleRatio, scaleRatio);
            qrBitmap = Bitmap.createBitmap(qrBitmap, 0, 0, qrBitmap.getWidth(), qrBitmap.getHeight(), matrix, true);
            return this.addBitmap(qrBitmap, alignment, lineWidth < 180 ? ElementType2.QRCODE_SMALL : ElementType2.QRCODE_BIG);
        } catch (Exception e) {
            e.printStackTrace();
            return -1003;
        }
    }

    @Override
    public int printTextWithFont(String text, FontConfig fontConfig, Alignment align) {
        return printStyledText(text, fontConfig, align,null);
    }

    /**
     * Queues a two-column label with a font config. Text made only of characters that
     * hasSingleByteChar rejects, when bold is needed, goes through printLabel with a built style;
     * everything else becomes one element carrying a copied font config.
     */
    @Override
    public int printRichLabel(String leftTitle, String rightContent, FontConfig fontConfig, PrintStyle style) {
        if (leftTitle==null||rightContent==null||(TextUtils.isEmpty(leftTitle)&&TextUtils.isEmpty(rightContent))||fontConfig==null){
            return -1006;
        }
        try {
            //字库是否需要加粗
            boolean proxyBold = needsBoldFont(fontConfig, style);
            // For example, "名称" and "值" with a bold config take this branch, and printLabel then
            // sees invert true plus double-byte text and picks FONT_BOLD.
            if (!hasSingleByteChar(leftTitle.concat(rightContent))&&proxyBold){
                PrintStyle newStyle = new PrintStyle(0);
                newStyle.invert = proxyBold;
                if (fontConfig.isUnderline()){
                    newStyle.underline = true;
                }
                if (fontConfig.isReverse()){
                    newStyle.reverse = true;
                }
                if (style!=null) {
                    newStyle.bold = style.isBold();
                    newStyle.spacing = style.getSpacing();
                    newStyle.underline = style.isUnderline();
                    newStyle.reverse = style.isReverse();
                }
                // The ASCII font's width is used as printLabel's font size.
                return printLabel(leftTitle,rightContent,fontConfig.getAsciiFont().width,newStyle);
            }else {
                // Copying the config keeps applyAsciiFont from changing the caller's FontConfig.
                FontConfig newFontConfig = new FontConfig(fontConfig.getAsciiFont(),fontConfig.getChineseFont(),fontConfig.isUnderline(),fontConfig.isReverse());
                newFontConfig.bold = fontConfig.isBold();
                PrintElement pItem = new PrintElement();
                pItem.type = 0;
                pItem.align = 0;
                // Boldness is carried by the swapped font here, which is why the element's bold
                // flag is false.
                applyAsciiFont(newFontConfig,proxyBold);
                pItem.code =(byte)ElementType2.FONT_SMALL.ordinal();
                pItem.bold =false;
                pItem.font = newFontConfig;
                pItem.leftText = leftTitle;
                pItem.rightText = rightContent;
                pItem.spacing = itemSpacing;
                if(newFontConfig.underline){ //2倍宽度
                    pItem.doubleWidth = true;
                }
                if (newFontConfig.reverse){//2倍高度
                    pItem.doubleHeight = true;
                }
                if (style!=null){
                    pItem.underline = style.isBold();
                    //向右偏移的距离
                    pItem.offset = style.getSpacing();
                    pItem.doubleWidth = style.isUnderline();
                    pItem.doubleHeight = style.isReverse();
                }
                this.printItems.add(pItem);
            }
        }catch (Exception |NoSuchMethodError |UnsatisfiedLinkError  e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * True if any character keeps its value after a round trip through byte; 'A' (0x41) does,
     * while '中' (0x4E2D) becomes 0x2D and does not. Null or empty text returns false.
     */
    public final boolean hasSingleByteChar(String content) {
        if (TextUtils.isEmpty(content)){
            return false;
        }
        for (int i = 0; i < content.toCharArray().length; i++) {
            char c = content.toCharArray()[i];
            if ((char)(byte)c==c){
                return true;
            }
        }
        return false;
    }

    /**
     * The reverse test: true if any character changes in the byte round trip, so "A中" makes both
     * this method and hasSingleByteChar return true.
     */
    public final boolean hasDoubleByteChar(String content) {
        if (TextUtils.isEmpty(content)){
            return false;
        }
        for (int i = 0; i < content.toCharArray().length; i++) {
            char c = content.toCharArray()[i];
            if ((char)((byte)c)!=c){
                return true;
            }
        }
        return false;
    }
    /**
     * Stores the typeface given to the converter of the next job; null is ignored.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        if (typeface==null){
            return;
        }else {
            this.typeface = typeface;
        }
    }

    /**
     * Builds a style whose invert flag is autoWrap and passes maxLines through as
     * measureTextWidth's size argument.
     */
    @Override
    public int printWrappedText(String content, int maxLines, Alignment align, boolean autoWrap) {
        PrintStyle printStyle = new PrintStyle(0);
        printStyle.invert = autoWrap;
        return measureTextWidth(content,maxLines,align,printStyle);
    }

    /**
     * Queues aligned text with a font config, splitting on newlines. Returns -1006 for empty
     * content or a null font or alignment, -1002 if building throws, and 0 otherwise.
     */
    @Override
    public int printStyledText(String content, FontConfig font, Alignment align, PrintStyle style) {
        if (TextUtils.isEmpty(content)||font==null||align==null){
            return -1006;
        }
        try {
            //字库是否需要加粗
            boolean proxyBold = needsBoldFont(font, style);
            // Text without any character that hasSingleByteChar accepts, when bold is needed, goes
            // through measureTextWidth with a built style and the ASCII font width as size.
            if (!hasSingleByteChar(content)&&proxyBold){
                PrintStyle newStyle = new PrintStyle(0);
                newStyle.invert = proxyBold;
                if (font.isUnderline()){
                    newStyle.underline = true;
                }
                if (font.isReverse()){
                    newStyle.reverse = true;
                }
                if (style!=null) {
                    newStyle.bold = style.isBold();
                    newStyle.spacing = style.getSpacing();
                    newStyle.underline = style.isUnderline();
                    newStyle.reverse = style.isReverse();
                }
                return measureTextWidth(content,font.getAsciiFont().width,align,newStyle);
            }else {
                // Copied for the same reason as in printRichLabel: applyAsciiFont changes the
                // config it is given.
                FontConfig newFontConfig = new FontConfig(font.getAsciiFont(),font.getChineseFont(),font.isUnderline(),font.isReverse());
                newFontConfig.bold = font.isBold();
                PrintElement pItem = new PrintElement();
                pItem.type = 0;
                //打印内容对齐方式枚举值，0:居左 1:居右2:居中
                switch (align){
                    case LEFT:
                        pItem.align = 0;
                        break;
                    case CENTER:
                        pItem.align = 2;
                        break;
                    case RIGHT:
                        pItem.align = 1;
                        break;
                }
                pItem.leftText = content;
                applyAsciiFont(newFontConfig,proxyBold);
                pItem.code =(byte)ElementType2.FONT_SMALL.ordinal();
                pItem.bold =false;
                pItem.font = newFontConfig;
                pItem.spacing = itemSpacing;
                if(newFontConfig.underline){ //2倍宽度
                    pItem.doubleWidth = true;
                }
                if (newFontConfig.reverse){//2倍高度
                    pItem.doubleHeight = true;
                }
                if (style!=null){
                    pItem.underline = style.isBold();
                    //向右偏移的距离
                    pItem.offset = style.getSpacing();
                    pItem.doubleWidth = style.isUnderline();
                    pItem.doubleHeight = style.isReverse();
                }
                //若字符串包含换行，则解析换行符，分别打印
                if (content.contains("\n")) {
                    // Every line receives a clone of this element, so all lines share its font,
                    // alignment and spacing.
                    addMultilineText(content, pItem);
                }else{
                    this.printItems.add(pItem);
                }
            }
        }catch (Exception |NoSuchMethodError |UnsatisfiedLinkError  e){
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }
    /**
     * Queues a label through printLabel, with bInv passed as the style's invert flag.
     */
    @Override
    public int measureTextHeight(String leftTitle, String rightContent, int fontSize, boolean bInv) {
        PrintStyle style = new PrintStyle(0);
        style.invert = bInv;
        return printLabel(leftTitle,rightContent,fontSize,style);
    }

    /**
     * Generates a barcode PNG with GenCode, scales it and queues it, optionally followed by the
     * text GenCode returns. Returns -1003 for invalid arguments, a null result from GenCode, or
     * any exception.
     */
    @Override
    public int printBarcodeWithText(String text, int barLen, int barHeight,int barWidth, BarcodeFormat format, Alignment align, boolean textShow) {
        Bitmap resizeBmp;
        try {
            if (TextUtils.isEmpty(text)||barLen<=0||barHeight<0||barWidth<0||format==null||align==null){
                return -1003;
            }

            // A bar width of 0 is raised to 1.
            if (barWidth == 0) {
                barWidth = 1;
            }
            String tmpFilePath = this.context.getFilesDir().getAbsolutePath() + File.separator + "tmpBarcode.png";

            String resultText = GenCode.genBarcode(text, barLen,  barHeight,barWidth, format.code, tmpFilePath);
            //条码生成失败
            if (resultText==null){
                return -1003;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath);
            new File(tmpFilePath).delete();
            Matrix matrix = new Matrix();
            // The width is capped at 384 and the height stretched to barLen; a 500x80 image with
            // barLen 100 scales by 0.768 and 1.25 to 384x100.
            matrix.postScale(bitmap.getWidth() > 384 ? 384.0F / bitmap.getWidth() : 1.0F, (float) barLen / bitmap.getHeight());
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            if(textShow){
                ElementType2 type = ElementType2.BARCODE_BIG;
                // Spacing is set to 0 only while the barcode element is created, then restored, so
                // the text queued next is placed with the normal spacing.
                int tempSpace = itemSpacing;
                this.setDensity(0);
                int result = this.addBitmap(resizeBmp, align,type);
                this.setDensity(tempSpace);
                // The text goes under the barcode at size 20 without inversion; its return code is
                // ignored and the bitmap's result is returned.
                printWrappedText(resultText,20,align,false);
                return result;
            }
        }
        catch(Exception |NoSuchMethodError |UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1003;
        }
        // Reached only when textShow is false, so the barcode is queued without its text.
        return this.addBitmap(resizeBmp, align,ElementType2.BARCODE_BIG);
    }

    /**
     * Queues aligned text rather than measuring it; spacing becomes the element's fontSize.
     * Returns -1006 for empty text, negative spacing or a null alignment.
     */
    @Override
    public int measureTextWidth(String text, int spacing, Alignment align, PrintStyle style) {
        PrintElement pItem;
        try {
            if (TextUtils.isEmpty(text)||spacing<0||align==null){
                return -1006;
            }
            pItem = new PrintElement();
            pItem.type= 0;
            // Alignment codes are 0 for left, 1 for right and 2 for center, as in printStyledText
            // and addBitmap.
            pItem.fontSize = spacing;
            //打印内容对齐方式枚举值，0:居左 1:居右2:居中
            switch (align){
                case LEFT:
                    pItem.align = 0;
                    break;
                case CENTER:
                    pItem.align = 2;
                    break;
                case RIGHT:
                    pItem.align = 1;
                    break;
            }
            pItem.leftText = text;
            pItem.spacing = itemSpacing;
            if (style != null) {
                pItem.underline = style.isBold();
                //向右偏移的距离
                pItem.offset = style.getSpacing();
                //反显
                pItem.bold = style.isInvert();
                //2倍宽
                pItem.doubleWidth = style.isUnderline();
                //2倍高
                pItem.doubleHeight = style.isReverse();
            }
            // Same code choice as printLabel: FONT_BOLD only with an inverted style and at least
            // one double-byte character.
            if (pItem.bold&&(hasDoubleByteChar(text))) {
                pItem.code = (byte)ElementType2.FONT_BOLD.ordinal();
            }else {
                pItem.code = (byte)ElementType2.FONT_SMALL.ordinal();
            }
            if (text.contains("\n")) {
                addMultilineText(text, pItem);
            }else{
                this.printItems.add(pItem);
            }
        }
        catch(Exception | NoSuchMethodError |UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }


    /**
     * Delegates to printRichLabel with no style.
     */
    @Override
    public int measureTextWithFont(String leftTitle, String rightContent, FontConfig fontConfig) {
        return printRichLabel(leftTitle,rightContent,fontConfig,null);
    }

    /**
     * Queued with the IMAGE_SMALL code.
     */
    @Override
    public int printBitmap(Bitmap bitmap, Alignment align) {
        return this.addBitmap(bitmap, align, ElementType2.IMAGE_SMALL);
    }

    /**
     * Feeds paper 90 units on a G870 and 140 on others, then waits for ready status before
     * closing.
     */
    @Override
    public void reset() {
        try {
            Ddi.ddi_thmprn_open();
            if (Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90:140) == 0) {
                waitUntilReady();
                Ddi.ddi_thmprn_close();
            } else {
                // After a failed feed the printer is reopened only to read its status; the
                // converted value is logged by convertStatus but not returned.
                Ddi.ddi_thmprn_close();
                Ddi.ddi_thmprn_open();
                int status = Ddi.ddi_thmprn_get_status();
                Ddi.ddi_thmprn_close();
                convertStatus(status);
            }
            return;
        }
        catch (Exception | NoSuchMethodError |UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }




    /**
     * Scales the bitmap down to the 384-pixel print width if needed and queues it.
     */
    public final int addBitmap(Bitmap bitmap, Alignment align, ElementType2 type) {
        // Returns -1006 for any null argument, -1003 if scaling throws, and 0 once the element is
        // queued.
        if (bitmap==null||align==null||type==null){
            return -1006;
        }
        try {
            Logger.debug("bitmap width {},height {}", new Object[]{bitmap.getWidth(), bitmap.getHeight()});
            // Width and height use the same factor, so a 768x400 bitmap becomes 384x200; narrower
            // bitmaps are left unchanged.
            if (bitmap.getWidth() > 384) {
                Matrix height = new Matrix();
                height.postScale(384 / (float) bitmap.getWidth(), (float) 384 / (float) bitmap.getWidth());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), height, true);
            }
            bitmap.getHeight();
            PrintElement data = new PrintElement();
            // Type 1 marks a bitmap element, while the text methods use type 0.
            data.type = 1;
            data.spacing = itemSpacing;
            data.bitmap = bitmap;
            switch (align){
                case LEFT:
                    data.align = 0;
                    break;
                case CENTER:
                    data.align = 2;
                    break;
                case RIGHT:
                    data.align = 1;
                    break;
            }
            // The enum ordinal is stored as the element's code byte.
            data.code = (byte)type.ordinal();
            this.printItems.add(data);
        }
        catch(Exception |NoSuchMethodError |UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1003;
        }
        return 0;
    }

    /**
     * The ordinals are used as code bytes both in queued elements and in insertPrintData, so
     * adding or reordering constants changes the codes used in printing.
     */
    public enum ElementType2 {
        EXTEND,
        FONT_SMALL,
        FONT_BOLD,
        BARCODE_BIG,
        BARCODE_SMALL,
        QRCODE_BIG,
        QRCODE_SMALL,
        IMAGE_SMALL,
        IMAGE_BOLD;

        ElementType2() {
        }
    }
}
