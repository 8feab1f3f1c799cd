/*
 * Exposes a POS printer to JavaScript and other callers, building receipts from text and bitmaps
 * and driving the device printer in one of three typesetting modes held in printType. In mode 0,
 * elements go straight into the device printer's cache, or, with print optimization on, into
 * list_printData until beginPrint flushes them. Mode 1 hands text and bitmaps to the Printer
 * singleton together with a shared PrintParams. Mode 2 collects them in a PrinterLayout, which
 * beginPrint renders into one bitmap and sends as raw data. The usual call order is cleanCache,
 * then the setters, then addPrintLine for each element, then beginPrint with a callback, while the
 * older print and printNoFeed calls parse a JSON "spos" array on a background thread instead.
 * Device events come back through mPrintEventListener, which maps device codes onto the
 * PRINTER_ERROR constants and reports through printerListener to whichever PrintCallback was
 * stored last.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.tormerix.verify.DataVerify;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import app.payment.CapabilityConfig;
import app.payment.LogUtil;
import app.payment.PrinterInfo;

import app.trace.TaggedLog;

import device.BitmapSaver;
import app.pos.device.FileUtils;

import app.printer.protocol.PrintJob;
import app.printer.protocol.PrintParams;
import app.printer.protocol.Printer;

import barcode.BarcodeElement;
import barcode.BarcodeRegistry;
import barcode.BitmapItem;
import barcode.LogHelper;
import barcode.PrintElement;
import barcode.TextItem;

import logging.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.PrintCallback;
import layout.PrinterLayout;

/**
 * All state lives in instance fields except TAG and jpg_url, which are static, so every instance
 * writes the same last image path.
 */
public class PrinterBinder extends BaseBinder {

    private static String TAG = "AIDLPrinterService";
    /**
     * Static, so the last saved image path is shared by every instance; addPrintLine and
     * PrintModel overwrite it before each addBmpToCurCache call that reads it.
     */
    private static String jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/sign/sign/jpg.bmp";

    /**
     * Codes passed to PrintCallback.onError; mPrintEventListener maps device error codes onto
     * them, beginPrint reports the low-battery value as the literal -40006, and a layout rendering
     * failure uses -40005.
     */
    public static final int PRINTER_ERROR_NO_PAPER = -40002;
    public static final int PRINTER_ERROR_OVER_HEAT = -40003;
    public static final int PRINTER_ERROR_OTHER = -40005;
    public static final int PRINTER_ERROR_LOW_BATTERY = -40006;
    public static final int PRINTER_ERROR_STATE = -40007;

    /**
     * Internal relay whose only implementation, printerListener, forwards each event to
     * printer_callback.
     */
    public interface PrinterListener {
        /**
         * The printer encountered an exception
         *
         * @param error   Exception number
         * @param message Exception description
         */
        void onError(int error, String message);

        /**
         * The printer has completed printing
         */
        void onFinish();

        /**
         * The printer has started printing
         */
        void onStart();
    }


    /**
     * Receives every start, finish and error event of a job; it is replaced by print, printNoFeed,
     * beginPrint and refreshCallBack, so events go to the callback supplied most recently, and
     * none are delivered while it is null.
     */
    private PrintCallback printer_callback = null;
    /**
     * Lazily built description of the selected printer; selectPosPrinter sets it, or
     * getPrinterInfoForNow fills it for printer 0 on first use.
     */
    private PrinterInfo mPrinterInfo = null;

    /**
     * Shared state for mode 1: setLineSpace, setParameters, setPrintFontForCppTypesetting and
     * addPrintLine change it, and every later mode 1 job reads it, so its settings carry over from
     * one job to the next.
     */
    private PrintParams printParams = new PrintParams(1, 0, 10);


    private BitmapSaver bitmapSaver = null;
    /**
     * Count of entries consumed from the images array by PrintModel, also used in the saved file
     * names; it is reset to 0 after each JSON job, and by cleanCache in mode 0.
     */
    private int index = 0;
    /**
     * Number of extra blank lines that print appends after its three fixed newlines; set by the
     * two deprecated feed setters.
     */
    private int feedlineNum = 0;
    /**
     * Holds the last parsed JSON job; it is only read within the same print or printNoFeed run.
     */
    private JSONObject Jpaser = null;
    private String feedline = "";

    /**
     * Device printer handle; it stays null when the constructor finds no printer, and the
     * reconnect receiver and selectPosPrinter replace it.
     */
    private PosPrinter mPosPrinter = null;
    /**
     * Printer count cached by the constructor and refreshed by getPrinterInfo; selectPosPrinter
     * checks indexes against it.
     */
    private int printerNum = 0;
    /**
     * Height in pixels of the last bitmap rendered in mode 2; cleanCache resets it to 0.
     */
    private int printPixelheight = 0;
    // 0: 厂商接口排版, 1: 指令集排版, 2: PrinterLayout排版
    private int printType = 2;
    private PrinterLayout printerLayout;
    /**
     * Pending elements for mode 0 with print optimization: addPrintLine appends, beginPrint
     * flushes them to the device cache without clearing them, and only cleanCache empties the
     * list.
     */
    private List<PosPrinter.PrintData> list_printData = new ArrayList<>();

    /**
     * Each event is dropped when printer_callback is null; the Logger.enabled check only gates the
     * log line, not the forwarding.
     */
    private PrinterListener printerListener = new PrinterListener() {
        @Override
        public void onError(int error, String message) {
            if (printer_callback != null) {
                if (Logger.enabled) {
                    Logger.info(getClass(), "printerListener.onError:" + error + ":" + message);
                }
                printer_callback.onError(error, message);
            }

        }

        @Override
        public void onFinish() {
            if (printer_callback != null) {
                if (Logger.enabled) {
                    Logger.info(getClass(), "printerListener.onFinish");
                }

                printer_callback.onFinish();
            }

        }

        @Override
        public void onStart() {
            if (printer_callback != null) {
                if (Logger.enabled) {
                    Logger.info(getClass(), "printerListener.onStart");
                }

                printer_callback.onStart();
            }

        }
    };

    /**
     * Counts the printers, opens printer 0 if any exist, registers for reconnect broadcasts and
     * creates the layout used by mode 2.
     */
    public PrinterBinder(@NotNull Context androidContext) {
        super(0);
        this.androidContext = androidContext;
        if (mPosPrinter == null) {
            printerNum = PosPrinter.getNumberOfPrinters();

            // With no printer the else branch only logs, so mPosPrinter stays null.
            if (printerNum > 0) {
                if (Logger.enabled) {
                    Logger.info(getClass(), "打印机数量为:" + printerNum);
                    LogHelper.logAppended(new StringBuilder("The number of printers is:"), printerNum, getClass());
                }
                PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, mPosPrinterInfo);
                // The pixel width is only logged, and even that is skipped when the info holds the
                // value 1048575.
                if (mPosPrinterInfo.mPixelX != 1048575) {
                    if (Logger.enabled) {
                        Logger.info(getClass(), "获取打印机X轴像素点长度为" + mPosPrinterInfo.mPixelX);
                        LogHelper.logAppended(new StringBuilder("Get the printer X axis pixel point length "),
                                mPosPrinterInfo.mPixelX, getClass());
                    }
                }
                // The constructor always opens printer 0; selectPosPrinter can switch to another
                // index later.
                mPosPrinter = PosPrinter.open(0);
            } else {
                if (Logger.enabled) {
                    Logger.error(getClass(), "无打印机！请检查设备！");
                    Logger.error(getClass(), "No printer!Please check the equipment!");
                }
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pos.action.RECONNECT_POS_SERVICE");
        intentFilter.addAction("com.pos.action.POS_PRINTER_READY");
        // myReceiver is declared below the constructor, but instance field initializers run before
        // the constructor body, so it is already assigned when it is registered here.
        androidContext.registerReceiver(myReceiver, intentFilter);


        // Created whatever printType is, so mode 2 normally finds a layout ready; several setters
        // still create one when the field is null.
        printerLayout = new PrinterLayout(androidContext);

    }

    // 底层service出现异常时重新初始化打印机实例的广播接受者
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Logger.enabled) {
                Logger.error(getClass(), "底层service出现异常，重新初始化打印机实例");
                Logger.error(getClass(), "The underlying service has an exception，reinitializes the printer instance");
            }

            Logger.info(getClass(), "intent.getAction():" + intent.getAction());


            // Either broadcast triggers the same reopen: if a printer still exists, printer 0 is
            // opened afresh and replaces mPosPrinter, whatever index selectPosPrinter had chosen.
            // printerNum and mPrinterInfo are not refreshed here.
            int numberOfPrinters = PosPrinter.getNumberOfPrinters();
            LogUtil.log("printerNum:", numberOfPrinters, getClass());
            if (numberOfPrinters > 0) {
                PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, mPosPrinterInfo);
                if (mPosPrinterInfo.mPixelX != 1048575) {
                    if (Logger.enabled) {
                        Logger.info(getClass(), "获取打印机X轴像素点长度为" + mPosPrinterInfo.mPixelX);
                        LogHelper.logAppended(new StringBuilder("Get the printer X axis pixel point length "),
                                mPosPrinterInfo.mPixelX, getClass());
                    }
                }
                mPosPrinter = PosPrinter.open(0);
            }
        }
    };


    /**
     * Enables or disables step printing by key stroke.
     */
    private void setPrintStepEnable(boolean enable) {
        // Reads the full parameter set, changes only the step flag and writes it back, so other
        // settings survive. print and printNoFeed pass false before a job; the JSON parse failure
        // and the device error and finish handlers pass true.
        PosPrinter.Parameters params = mPosPrinter.getParameters();
        if (enable) {
            // Turn on printing step
            params.setPrintStepByKeyStroke(1);
        } else {
            // Close the print step
            params.setPrintStepByKeyStroke(0);
        }
        mPosPrinter.setParameters(params);
    }

    @JavascriptInterface
    public void setLineSpace(int linespace) throws Exception {

        Logger.info(getClass(), "setLineSpace printType:" + printType);
        LogUtil.log("setLineSpace line:", linespace, getClass());

        // Mode 0 writes the spacing into the device parameters, mode 1 into printParams for later
        // jobs, and any other mode into the layout, which is created first if it is absent.
        if (printType == 0) {

            PosPrinter.Parameters params = mPosPrinter.getParameters();
            params.setLineSpace(linespace);
            mPosPrinter.setParameters(params);

        } else if (printType == 1) {
            printParams.setLinespace(linespace);
        } else {
            if (printerLayout != null) {
                printerLayout.setLineSpace(linespace);
            } else {
                printerLayout = new PrinterLayout(androidContext);
                printerLayout.setLineSpace(linespace);
            }
        }

    }

    @JavascriptInterface
    @Deprecated
    public void setBottomFeedLine(int lines) throws Exception {
        // Only stores the count; print reads it when building its feed, while printNoFeed and
        // beginPrint ignore it.
        feedlineNum = lines;
    }

    @JavascriptInterface
    @Deprecated
    public void printBottomFeedLine(int lines) throws Exception {
        // Same effect as setBottomFeedLine: it stores the count and prints nothing itself.
        feedlineNum = lines;
    }

    @JavascriptInterface
    @Deprecated
    public void print(@NotNull String dataString, Bitmap[] images, @NotNull final PrintCallback callback) throws Exception {

        // The work runs on a new thread, so this method returns before parsing or printing starts,
        // and errors reach only the callback. Locking on PrinterBinder.class serializes print and
        // printNoFeed across all instances, which keeps the static BarcodeRegistry from mixing the
        // elements of two jobs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (PrinterBinder.class) {

                setPrintStepEnable(false);

                // Stored before anything is sent, so every event of this job, a parse error
                // included, reaches this callback.
                printer_callback = callback;
                try {
                    // Mode 1 skips JSON parsing: PrintJob receives the raw string and the images,
                    // and the Printer singleton prints with the shared printParams.
                    if (printType == 1) {
                        PrintJob job = new PrintJob(dataString, images);
                        job.printAll(printParams);
                        Printer.getInstance().start(printer_callback);
                        return;
                    }

                    Jpaser = new JSONObject(dataString);
                    Logger.debug(getClass(), Logger.enabled, "-------获取打印单元数据------");
                    Logger.debug(getClass(), Logger.enabled, "-------Gets the print cell data------");

                    // Each entry of the "spos" array becomes a BarcodeElement tagged with its
                    // position; a missing "spos" key makes getJSONArray throw JSONException, which
                    // lands in the catch below.
                    JSONArray mJsonArray = Jpaser.getJSONArray("spos");
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        Logger.debug(getClass(), Logger.enabled, "获取第" + (i + 1) + "JSON数据");
                        Logger.debug(getClass(), Logger.enabled, "Get the " + (i + 1) + " JSON data");
                        JSONObject o = (JSONObject) mJsonArray.opt(i);
                        BarcodeRegistry.addItem(new BarcodeElement(o, i));
                    }


                    Logger.debug(getClass(), Logger.enabled, "-------开始打印数据------");
                    Logger.debug(getClass(), Logger.enabled, "-------Start printing data------");
                    // The device cache is cleared before elements are added, so anything left in
                    // it from addPrintLine is discarded; the event listener is set here because
                    // this path does not go through beginPrint.
                    mPosPrinter.cleanCache();
                    mPosPrinter.setOnEventListener(mPrintEventListener);

                    // Registered elements are laid out in order, and image elements draw from
                    // images through index, so image elements and array entries must come in the
                    // same order.
                    for (int i = 0; i < BarcodeRegistry.getCount(); i++) {
                        Logger.debug(getClass(), Logger.enabled, "组织第" + (i + 1) + "条打印数据");
                        Logger.debug(getClass(), Logger.enabled, "Organizing the " + (i + 1) + " print data");
                        PrintModel(BarcodeRegistry.getItem(i), images);
                    }

                    // Clearing the static registry and resetting index after layout leaves both
                    // empty for the next job; otherwise elements would accumulate across calls.
                    BarcodeRegistry.clearItems();
                    index = 0;

                    Logger.debug(getClass(), Logger.enabled, "-------onStart()------");
                    // onStart fires before the feed is added and before print is called, so
                    // callers see the start even if the device reports an error right away.
                    printerListener.onStart();

                    Logger.debug(getClass(), Logger.enabled, "-------组织feedline------");
                    Logger.debug(getClass(), Logger.enabled, "-------Organization feedline------");
                    // Three fixed newlines plus feedlineNum more; with feedlineNum 2 the string
                    // holds five newlines.
                    feedline = "\n\n\n";
                    for (int i = 0; i < feedlineNum; i++) {
                        feedline += "\n";
                    }
                    mPosPrinter.addTextToCurCache(feedline);

                    Logger.debug(getClass(), Logger.enabled, "-------Print()------");
                    // Completion is reported later through mPrintEventListener.onInfo, not by this
                    // call.
                    mPosPrinter.print();
                } catch (JSONException e) {
                    // A parse failure drops the elements parsed so far and is reported as
                    // PRINTER_ERROR_OTHER; step printing is restored.
                    e.printStackTrace();
                    BarcodeRegistry.clearItems();
                    printerListener.onError(PRINTER_ERROR_OTHER, "Print data parse error");
                    setPrintStepEnable(true);
                }
                }


            }
        }).start();
    }

    @JavascriptInterface
    @Deprecated
    public void printNoFeed(@NotNull String dataString, Bitmap[] images, @NotNull final PrintCallback callback) throws Exception {

        // Same flow as print, with the same thread and class lock, but no trailing newlines are
        // added after the last element.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (PrinterBinder.class) {

                setPrintStepEnable(false);

                printer_callback = callback;
                try {
                    if (printType == 1) {
                        PrintJob job = new PrintJob(dataString, images);
                        job.printAll(printParams);
                        Printer.getInstance().start(printer_callback);
                        return;
                    }


                    Jpaser = new JSONObject(dataString);
                    Logger.debug(getClass(), Logger.enabled, "-------获取打印单元数据------");
                    Logger.debug(getClass(), Logger.enabled, "-------Gets the print cell data------");

                    JSONArray mJsonArray = Jpaser.getJSONArray("spos");
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        Logger.debug(getClass(), Logger.enabled, "获取第" + (i + 1) + "JSON数据");
                        Logger.debug(getClass(), Logger.enabled, "Get the " + (i + 1) + " JSON data");
                        JSONObject o = (JSONObject) mJsonArray.opt(i);
                        BarcodeRegistry.addItem(new BarcodeElement(o, i));
                    }


                    Logger.debug(getClass(), Logger.enabled, "-------开始打印数据------");
                    Logger.debug(getClass(), Logger.enabled, "-------Start printing data------");
                    mPosPrinter.cleanCache();
                    mPosPrinter.setOnEventListener(mPrintEventListener);

                    for (int i = 0; i < BarcodeRegistry.getCount(); i++) {
                        Logger.debug(getClass(), Logger.enabled, "组织第" + (i + 1) + "条打印数据");
                        Logger.debug(getClass(), Logger.enabled, "Organizing the " + (i + 1) + " print data");
                        PrintModel(BarcodeRegistry.getItem(i), images);
                    }

                    BarcodeRegistry.clearItems();
                    index = 0;


                    Logger.debug(getClass(), Logger.enabled, "-------onStart()------");
                    printerListener.onStart();


                    Logger.debug(getClass(), Logger.enabled, "-------Print()------");
                    mPosPrinter.print();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure gets the same cleanup and PRINTER_ERROR_OTHER report as in
                    // print, so the next job starts with an empty registry.
                    BarcodeRegistry.clearItems();
                    printerListener.onError(PRINTER_ERROR_OTHER, "Print data parse error");
                    setPrintStepEnable(true);
                }
                }


            }
        }).start();
    }

    @JavascriptInterface
    @Deprecated
    public PosPrinter.Parameters getParameters() throws Exception {

        // Modes 0 and 2 return the device parameters unchanged. Mode 1 starts from the device
        // parameters and overwrites font size, effect, alignment and line spacing from
        // printParams; for example, format 11 yields size 18 with effect 1, and an unknown format
        // yields size 18 with effect 0.
        if (printType == 0 || printType == 2) {
            return mPosPrinter.getParameters();
        } else {
            PosPrinter.Parameters parameters = mPosPrinter.getParameters();

            // 格式 0/1/2 为正常字体，10/11/12 为对应的加粗字体
            switch (printParams.getFormat()){
                case 0:
                    parameters.setFontSize(12);
                    parameters.setFontEffet(0);
                    break;
                case 10:
                    parameters.setFontSize(12);
                    parameters.setFontEffet(1);
                    break;
                case 1:
                    parameters.setFontSize(18);
                    parameters.setFontEffet(0);
                    break;
                case 11:
                    parameters.setFontSize(18);
                    parameters.setFontEffet(1);
                    break;
                case 2:
                    parameters.setFontSize(24);
                    parameters.setFontEffet(0);
                    break;
                case 12:
                    parameters.setFontSize(24);
                    parameters.setFontEffet(1);
                    break;
                default:
                    parameters.setFontSize(18);
                    parameters.setFontEffet(0);
                    break;
            }

            // Only 0, 1 and 2 are copied across; any other stored alignment is reported as 0.
            switch (printParams.getAlign()){
                case 0:
                    parameters.setPrintAlign(0);
                    break;
                case 1:
                    parameters.setPrintAlign(1);
                    break;
                case 2:
                    parameters.setPrintAlign(2);
                    break;
                default:
                    parameters.setPrintAlign(0);
                    break;
            }

            parameters.setLineSpace(printParams.getLinespace());

            return parameters;
        }


    }

    @JavascriptInterface
    @Deprecated
    public void setParameters(@NotNull PosPrinter.Parameters params) throws Exception {

        // Modes 0 and 2 pass the parameters to the device. Mode 1 keeps only the size band, bold,
        // alignment and spacing in printParams.
        if (printType == 0 || printType == 2) {
            mPosPrinter.setParameters(params);
        } else {

            // Size picks the band (24 and up, 18 to 23, below 18), and effect 1 or 3 marks bold.
            // Example: size 20 with effect 3 gives format 11, which getParameters later reports as
            // size 18 with effect 1, so the exact size and the italic part of effect 3 are not
            // kept.
            if (params.getFontSize() >= 24) {
                if (params.getFontEffet() == 3 || params.getFontEffet() == 1) {
                    printParams.setFormat(12);
                } else {
                    printParams.setFormat(2);
                }
            } else if (params.getFontSize() >= 18){
                if (params.getFontEffet() == 3 || params.getFontEffet() == 1) {
                    printParams.setFormat(11);
                }else {
                    printParams.setFormat(1);
                }
            } else {
                if (params.getFontEffet() == 3 || params.getFontEffet() == 1) {
                    printParams.setFormat(10);
                }else {
                    printParams.setFormat(0);
                }
            }

            // There is no default branch, so an alignment other than 0, 1 or 2 leaves the previous
            // printParams alignment in place.
            switch (params.getPrintAlign()){
                case 0:
                    printParams.setAlign(0);
                    break;
                case 1:
                    printParams.setAlign(1);
                    break;
                case 2:
                    printParams.setAlign(2);
                    break;
            }

            printParams.setLinespace(params.getLineSpace());

        }

    }

    @JavascriptInterface
    @Deprecated
    public void setFontSize(int size) throws Exception {

        // Writes to the device parameters whatever printType is; printParams and the layout are
        // not touched.
        validateNull(mPosPrinter, "mPosPrinter");
        PosPrinter.Parameters params = mPosPrinter.getParameters();
        params.setFontSize(size);
        mPosPrinter.setParameters(params);
    }

    @JavascriptInterface
    @Deprecated
    public void printText(@NotNull String text) {
        // Sends text straight to the device, without going through printType, printParams or the
        // layout.
        mPosPrinter.printText(text);
    }

    @JavascriptInterface
    public void PrintStep(int line) throws Exception {
        // Passes the line count to setPrintCtrlFeed and drops its return value; PrintStepI makes
        // the same call and returns that value.
        mPosPrinter.setPrintCtrlFeed(line);
    }

    @JavascriptInterface
    @Deprecated
    public int PrintStepI(int line) throws Exception {
        return mPosPrinter.setPrintCtrlFeed(line);
    }

    @JavascriptInterface
    @Deprecated
    public int PrintStepByBlackTag(int line, int blackTag) {
        // The extra argument goes unchanged to the matching setPrintCtrlFeed overload, whose
        // result is returned.
        return mPosPrinter.setPrintCtrlFeed(line, blackTag);
    }

    @JavascriptInterface
    @Deprecated
    public int PrintStepByBlackTagMax(int line, int blackTag, int maxLine) {
        // Three-argument variant, also forwarded unchanged with its result returned.
        return mPosPrinter.setPrintCtrlFeed(line, blackTag, maxLine);
    }


    @JavascriptInterface
    @Deprecated
    public void setPrintFontForCppTypesetting(int fontType) throws Exception {
        // Accepted font types are 0, 1 and 2, and the value is stored in printParams only when
        // printType is 1.
        validateEqual(printType, "print typesetting type", 1);
        validateInclude(fontType, "font type", new int[]{0, 1, 2});
        if (printType == 1) {
            printParams.setFontType(fontType);
        }
    }

    @JavascriptInterface
    public void setPrintFont(String fontname) throws Exception {
        Logger.info(getClass(), "print typesetting type:" + printType);
        TaggedLog.logWithTag("fontname:", fontname, getClass());

        validateNull(mPosPrinter, "mPosPrinter");

        // Any exception in this try, such as a name that resolveFontPath rejects, is printed and
        // not rethrown, so the caller sees no error and no font is set.
        try {
            validateInclude(printType, "print typesetting type", new int[]{0, 2});
            // Fonts are looked up by file name under the system fonts directory.
            String fontPath = resolveFontPath("/system/fonts/", fontname);

            if (printType == 0) {
                PosPrinter.Parameters params = mPosPrinter.getParameters();
                params.setFontName(fontPath);
                mPosPrinter.setParameters(params);

            } else if (printType == 2) {
                if (printerLayout != null) {
                    printerLayout.setFontPath(fontPath);
                } else {
                    printerLayout = new PrinterLayout(androidContext);
                    printerLayout.setFontPath(fontPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void setPrintFontByAsserts(@NotNull String fontname) throws Exception {

        validateNull(mPosPrinter, "mPosPrinter");

        // Unlike setPrintFont, nothing here is caught, so a rejected name reaches the caller. The
        // path is resolved before the asset is copied, so a name that falls outside the fonts
        // directory never triggers a copy.
        validateInclude(printType, "print typesetting type", new int[]{0, 2});

        String fontPath = resolveFontPath("/sdcard/fonts/", fontname);

        if (printType == 0) {


            // The asset named fontname is copied to a file of the same name in the fonts directory
            // first, so the file is in place before the printer parameters point at it.
            FileUtils.copyAssetToFile(androidContext, fontname, "/sdcard/fonts/", fontname);
            PosPrinter.Parameters params = mPosPrinter.getParameters();
            params.setFontName(fontPath);

            mPosPrinter.setParameters(params);

        } else if (printType == 2) {
            // Mode 2 copies the asset the same way, then points the layout at the copied file,
            // creating the layout if it is absent.
            FileUtils.copyAssetToFile(androidContext, fontname, "/sdcard/fonts/", fontname);
            if (printerLayout == null) {
                printerLayout = new PrinterLayout(androidContext);
            }
            printerLayout.setFontPath(fontPath);
        }
    }

    /**
     * Sets the layout font whatever printType is, without the validateNull and validateInclude
     * calls made by setPrintFont; exceptions from resolveFontPath propagate to the caller.
     */
    public void setPrintFontForLayout(String fontname) throws Exception {

        String fontPath = resolveFontPath("/system/fonts/", fontname);
        if (printerLayout != null) {
            printerLayout.setFontPath(fontPath);
        } else {
            printerLayout = new PrinterLayout(androidContext);
            printerLayout.setFontPath(fontPath);
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." segments and symbolic links, and the font
     * must lie strictly inside the base. Example: "a.ttf" passes, "../x.ttf" resolves outside and
     * throws IllegalArgumentException, and an empty name resolves to the base itself, which fails
     * the prefix test. The returned string is the base text plus the name as given, so baseDir
     * must end with a separator, as it does at every call site.
     */
    private static String resolveFontPath(String baseDir, String fontname) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File font = new File(base, fontname).getCanonicalFile();
        // The trailing separator stops a sibling directory whose name merely starts with the base
        // name, such as fonts2 next to fonts, from passing.
        if (!font.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IllegalArgumentException("font name is outside the font directory: " + fontname);
        }
        return baseDir + fontname;
    }

    @JavascriptInterface
    public void addPrintLine(@NotNull PrintElement element) throws Exception {
        LogHelper.logAppended(new StringBuilder("addPrintLine printType:"), printType, getClass());

        validateNull(element, "print model");
        validateNull(mPosPrinter, "mPosPrinter");
        validateInclude(element.getType(), "print type", new int[]{0, 1});
        validateInclude(element.getAlign(), "print align", new int[]{0, 1, 2});


        // Mode 0 branches on print optimization: without it, each element is written into the
        // device's current cache at once; with it, the element is wrapped in a PrintData and
        // queued in list_printData for beginPrint.
        if (printType == 0) {
            if (!CapabilityConfig.getInstance().ifSupportPrintOptimization()) {

                PosPrinter.Parameters mParameters = mPosPrinter.getParameters();

                if (element.getType() == 0) {
                    TextItem textItem = (TextItem) element;

                    validateNull(textItem.getText(), "print text");
                    validateMinNumber(textItem.getSize(), "text size", 0);

                    Logger.debug(getClass(), Logger.enabled, "-------text size >>" + textItem.getSize());
                    mParameters.setFontSize(textItem.getSize());
                    // verifyPrint receives size*4/3 by integer division; for example, 24 gives 32
                    // and 20 gives 26.
                    DataVerify.getInstance().verifyPrint(textItem.getSize()*4/3);

                    Logger.debug(getClass(), Logger.enabled, "bold = " + textItem.isBold());
                    Logger.debug(getClass(), Logger.enabled, "italics= " + textItem.isItalic());

                    // The effect values chosen here are the ones setParameters later reads as
                    // bold, 1 and 3.
                    if (textItem.isBold() && textItem.isItalic()) {// 加粗和斜体
                        Logger.debug(getClass(), Logger.enabled, "加粗斜体 ");
                        Logger.debug(getClass(), Logger.enabled, "Bold italic ");
                        mParameters.setFontEffet(3);
                    } else if (textItem.isBold() && !textItem.isItalic()) { // 加粗
                        Logger.debug(getClass(), Logger.enabled, "加粗");
                        Logger.debug(getClass(), Logger.enabled, "bold");
                        mParameters.setFontEffet(1);
                    } else if (textItem.isItalic() && !textItem.isBold()) { // 斜体
                        Logger.debug(getClass(), Logger.enabled, "斜体");
                        Logger.debug(getClass(), Logger.enabled, "italic");
                        mParameters.setFontEffet(2);
                    } else {// 正常
                        Logger.debug(getClass(), Logger.enabled, "正常");
                        Logger.debug(getClass(), Logger.enabled, "normal");
                        mParameters.setFontEffet(0);
                    }

                    // Every case applies the parameters before adding the text, and any alignment
                    // outside 0 to 2 falls back to left.
                    switch (textItem.getAlign()) {
                        case 0:
                            mParameters.setPrintAlign(0);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addTextToCurCache(textItem.getText());
                            Logger.debug(getClass(), Logger.enabled, "left");
                            break;
                        case 1:
                            mParameters.setPrintAlign(1);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addTextToCurCache(textItem.getText());
                            Logger.debug(getClass(), Logger.enabled, "center");
                            break;
                        case 2:
                            mParameters.setPrintAlign(2);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addTextToCurCache(textItem.getText());
                            Logger.debug(getClass(), Logger.enabled, "right");
                            break;
                        default:
                            mParameters.setPrintAlign(0);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addTextToCurCache(textItem.getText());
                            Logger.debug(getClass(), Logger.enabled, "left");
                            break;
                    }


                } else if (element.getType() == 1) {
                    Logger.debug(getClass(), Logger.enabled, "-------Add JPG image data------");
                    BitmapItem item = (BitmapItem) element;
                    validateNull(item.getBitmap(), "print bitmap");

                    // The bitmap is capped and resized to a multiple of 8 in width before it is
                    // saved and measured.
                    Bitmap fixedBitmap = getFixedBitmap(item.getBitmap());

                    Logger.debug(getClass(), Logger.enabled, "width:" + fixedBitmap.getWidth() + " height:" + fixedBitmap.getHeight());
                    DataVerify.getInstance().verifyPrint(fixedBitmap.getHeight()*4/3);

                    if (bitmapSaver == null) {
                        bitmapSaver = new BitmapSaver(0);
                    }
                    // index is not advanced in this method, so successive images added here reuse
                    // the same file name; only PrintModel moves it, and print and cleanCache reset
                    // it.
                    BitmapSaver.saveToFile(fixedBitmap, "jpg" + index + ".bmp");
                    jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg" + index + ".bmp";
                    Logger.debug(getClass(), Logger.enabled, "path:" + jpg_url);

                    // There is no default branch, so an alignment outside 0 to 2 adds no image at
                    // all.
                    switch (item.getAlign()) {
                        case 0:
                            mParameters.setPrintAlign(0);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(jpg_url);
                            break;
                        case 1:
                            mParameters.setPrintAlign(1);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(jpg_url);
                            break;
                        case 2:
                            mParameters.setPrintAlign(2);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(jpg_url);
                            break;
                    }
                }
            } else { // 打印优化：数据先加入列表，beginPrint时批量加入缓存
                // The same parameter rules as above are captured into each PrintData instead of
                // being applied to the device, so nothing reaches the device until beginPrint.
                PosPrinter.Parameters mParameters = mPosPrinter.getParameters();

                if (element.getType() == 0) {
                    TextItem textItem = (TextItem) element;

                    validateNull(textItem.getText(), "print text");
                    validateMinNumber(textItem.getSize(), "text size", 0);

                    Logger.debug(getClass(), Logger.enabled, "-------text size >>" + textItem.getSize());
                    mParameters.setFontSize(textItem.getSize());
                    DataVerify.getInstance().verifyPrint(textItem.getSize()*4/3);

                    Logger.debug(getClass(), Logger.enabled, "bold = " + textItem.isBold());
                    Logger.debug(getClass(), Logger.enabled, "italics= " + textItem.isItalic());

                    if (textItem.isBold() && textItem.isItalic()) {// 加粗和斜体
                        Logger.debug(getClass(), Logger.enabled, "加粗斜体 ");
                        Logger.debug(getClass(), Logger.enabled, "Bold italic ");
                        mParameters.setFontEffet(3);
                    } else if (textItem.isBold() && !textItem.isItalic()) { // 加粗
                        Logger.debug(getClass(), Logger.enabled, "加粗");
                        Logger.debug(getClass(), Logger.enabled, "bold");
                        mParameters.setFontEffet(1);
                    } else if (textItem.isItalic() && !textItem.isBold()) { // 斜体
                        Logger.debug(getClass(), Logger.enabled, "斜体");
                        Logger.debug(getClass(), Logger.enabled, "italic");
                        mParameters.setFontEffet(2);
                    } else {// 正常
                        Logger.debug(getClass(), Logger.enabled, "正常");
                        Logger.debug(getClass(), Logger.enabled, "normal");
                        mParameters.setFontEffet(0);
                    }

                    switch (textItem.getAlign()) {
                        case 0:
                            mParameters.setPrintAlign(0);
                            Logger.debug(getClass(), Logger.enabled, "left");
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, true, textItem.getText()));
                            break;
                        case 1:
                            mParameters.setPrintAlign(1);
                            Logger.debug(getClass(), Logger.enabled, "center");
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, true, textItem.getText()));
                            break;
                        case 2:
                            mParameters.setPrintAlign(2);
                            Logger.debug(getClass(), Logger.enabled, "right");
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, true, textItem.getText()));
                            break;
                        default:
                            mParameters.setPrintAlign(0);
                            Logger.debug(getClass(), Logger.enabled, "left");
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, true, textItem.getText()));

                            break;
                    }


                } else if (element.getType() == 1) {
                    Logger.debug(getClass(), Logger.enabled, "-------Add JPG image data------");
                    BitmapItem item = (BitmapItem) element;
                    validateNull(item.getBitmap(), "print bitmap");

                    Bitmap fixedBitmap = getFixedBitmap(item.getBitmap());

                    Logger.debug(getClass(), Logger.enabled, "width:" + fixedBitmap.getWidth() + " height:" + fixedBitmap.getHeight());
                    DataVerify.getInstance().verifyPrint(fixedBitmap.getHeight()*4/3);

                    if (bitmapSaver == null) {
                        bitmapSaver = new BitmapSaver(0);
                    }
                    // Unlike the direct path, the bitmap itself goes into the PrintData rather
                    // than a saved file, and an alignment outside 0 to 2 queues nothing.
                    switch (item.getAlign()) {
                        case 0:
                            mParameters.setPrintAlign(0);
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, fixedBitmap));
                            break;
                        case 1:
                            mParameters.setPrintAlign(1);
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, fixedBitmap));
                            break;
                        case 2:
                            mParameters.setPrintAlign(2);
                            list_printData.add(new PosPrinter.PrintData(Objects.requireNonNull(mPosPrinter), mParameters, fixedBitmap));
                            break;
                    }
                }
            }
        } else if (printType == 1) {
            // Mode 1 folds size and bold into a printParams format, as setParameters does, and
            // ignores italic; for example, size 18 bold gives 11 and size 12 plain gives 0. The
            // change to printParams stays in place for later elements.
            if (element.getType() == 0) {
                TextItem textItem = (TextItem) element;

                validateNull(textItem.getText(), "print text");
                validateMinNumber(textItem.getSize(), "text size", 0);

                Logger.debug(getClass(), Logger.enabled, "-------text size >>" + textItem.getSize());
                DataVerify.getInstance().verifyPrint(textItem.getSize()*4/3);

                Logger.debug(getClass(), Logger.enabled, "bold = " + textItem.isBold());
                Logger.debug(getClass(), Logger.enabled, "italics= " + textItem.isItalic());

                if (textItem.getSize() >= 24) {
                    if (textItem.isBold()) {
                        printParams.setFormat(12);
                    } else {
                        printParams.setFormat(2);
                    }
                } else if (textItem.getSize() >= 18) {
                    if (textItem.isBold()) {
                        printParams.setFormat(11);
                    } else {
                        printParams.setFormat(1);
                    }
                } else {
                    if (textItem.isBold()) {
                        printParams.setFormat(10);
                    } else {
                        printParams.setFormat(0);
                    }
                }


                // There is no default branch, so an alignment outside 0 to 2 keeps the alignment
                // of the previous element.
                switch (textItem.getAlign()) {
                    case 0:
                        printParams.setAlign(0);
                        break;
                    case 1:
                        printParams.setAlign(1);
                        break;
                    case 2:
                        printParams.setAlign(2);
                        break;
                }
                Printer.getInstance().printTextWithParams(textItem.getText(), printParams);
            } else if (element.getType() == 1) {
                Logger.debug(getClass(), Logger.enabled, "-------增加JPG图片数据------");
                Logger.debug(getClass(), Logger.enabled, "-------Add JPG image data------");
                BitmapItem item = (BitmapItem) element;
                validateNull(item.getBitmap(), "print bitmap");

                Bitmap bitmap = item.getBitmap();
                // The adjusted copy is only measured for verifyPrint; the original bitmap is what
                // printBitmapWithParams receives, and its own height is passed to verifyPrint as
                // well.
                Bitmap fixedBitmap = getFixedBitmap(bitmap);
                Logger.debug(getClass(), Logger.enabled, "图片宽:" + fixedBitmap.getWidth() + " 图片高:" + fixedBitmap.getHeight());
                Logger.debug(getClass(), Logger.enabled, "width:" + fixedBitmap.getWidth() + " height:" + fixedBitmap.getHeight());
                DataVerify.getInstance().verifyPrint(fixedBitmap.getHeight()*4/3);

                switch (item.getAlign()) {
                    case 0:
                        printParams.setAlign(0);
                        break;
                    case 1:
                        printParams.setAlign(1);
                        break;
                    case 2:
                        printParams.setAlign(2);
                        break;
                }

                DataVerify.getInstance().verifyPrint(bitmap.getHeight());

                Printer.getInstance().printBitmapWithParams(bitmap, printParams);
            }

        } else {


            // Mode 2 only hands the element to the layout, creating the layout if needed;
            // rendering waits until beginPrint.
            if (printerLayout == null) {
                printerLayout = new PrinterLayout(androidContext);
            }
            if (element.getType() == 0) {
                TextItem item = (TextItem) element;
                printerLayout.addText(item);
            } else if (element.getType() == 1) {
                BitmapItem item = (BitmapItem) element;
                printerLayout.addBitmap(item);


            }
        }


    }

    /**
     * Returns a bitmap whose width suits the printer. Widths above 384 are first capped to 384. A
     * width that is not a multiple of 8 is then scaled to a nearby multiple of 8. The height moves
     * by the same pixel count as the width, so the aspect ratio is not kept exactly. When the
     * width needed no capping and is already a multiple of 8, the same bitmap object is returned.
     */
    private Bitmap getFixedBitmap(@NotNull Bitmap image) {
        Logger.debug(this.getClass(), Logger.enabled, "getFixedBitmap");
        int originWidth = image.getWidth();
        int originHeight = image.getHeight();

        Logger.debug(this.getClass(), Logger.enabled, "原来width = " + originWidth + " 原来height = " + originHeight);
        Logger.debug(this.getClass(),Logger.enabled,"The original width = " + originWidth + " The original height = " + originHeight);

        // 打印宽度不能大于384像素
        if (originWidth > 384) {
            // Example: 500 by 300 becomes 384 by 230 (300*384/500 = 230.4, truncated). Math.max
            // keeps a very flat image at least one pixel high; for example, 1000 by 2 gives 0
            // before the max and 1 after. Since 384 is a multiple of 8, the next step is then
            // skipped.
            originHeight = Math.max(1, originHeight * 384 / originWidth);
            originWidth = 384;
            image = Bitmap.createScaledBitmap(image, originWidth, originHeight, true);
        }

        // 宽度需为8的倍数
        if (originWidth % 8 != 0) {
            int fix = originWidth % 8;

            int width, height;
            // Widths above 8 are trimmed by the remainder, so 100 by 50 gives 96 by 46; widths 1
            // to 7 are padded up, so 5 by 5 gives 8 by 8. A width of exactly 8 never reaches this
            // block.
            if (originWidth > 8) {
                Logger.debug(this.getClass(), Logger.enabled, "宽度大于8 缩放fix = " + fix);
                Logger.debug(this.getClass(),Logger.enabled,"The width is greater than 8 to scale fix = " + fix);
                width = originWidth - fix;
                height = originHeight - fix;
            } else {
                Logger.warn(this.getClass(), Logger.enabled, "图片宽度小于8，请确认图片是否存在异常");
                Logger.warn(this.getClass(),Logger.enabled,"The image width is less than 8，please confirm whether the picture is abnormal");
                fix = 8 - fix;
                Logger.debug(this.getClass(), Logger.enabled, "宽度小于8 扩大fix = " + fix);
                Logger.debug(this.getClass(),Logger.enabled,"Width less than 8 expands fix = " + fix);
                width = originWidth + fix;
                height = originHeight + fix;
            }

            Logger.debug(this.getClass(), Logger.enabled, "width = " + width);
            Logger.debug(this.getClass(), Logger.enabled, "height = " + height);

            return Bitmap.createScaledBitmap(image, width, height, true);
        }

        return image;
    }


    @JavascriptInterface
    public void setPrintTypesettingType(int type) throws Exception {

        LogUtil.log("setPrintTypesettingType printType:", type, getClass());
        validateInclude(type, "print type", new int[]{0, 1, 2});

        // Mode 1 needs the print library; when CapabilityConfig reports it absent, a request for 1
        // becomes mode 2, so callers should read getPrintTypesettingType to learn the mode
        // actually set. A request for 2 also selects mode 2.
        if (type == 1) {
            if (CapabilityConfig.getInstance().isPrintLibExist()) {
                printType = 1;
            } else {
                printType = 2;
            }
        } else if (type == 0) {
            printType = 0;
        } else {
            printType = 2;
        }

    }

    @JavascriptInterface
    public int getPrintTypesettingType() throws Exception {

        return printType;

    }


    @JavascriptInterface
    public void beginPrint(@NotNull PrintCallback listener) {

        LogHelper.logAppended(new StringBuilder("printType:"), printType, getClass());
        try {
            // Only on devices whose Build.MODEL contains this string: with a readable battery
            // level below 15, the error goes straight to listener and the job stops before
            // printer_callback is replaced. Any exception in the check is printed, and printing
            // continues.
            if (Build.MODEL.contains("P8000")) {
                if (ServiceManager.getInstence().getBattery() != null) {
                    int quantity = ServiceManager.getInstence().getBattery().getLevel();
                    Logger.info(getClass(), "BatteryInfo:" + ServiceManager.getInstence().getBattery().toString());
                    if (quantity < 15) {
                        // -40006 equals PRINTER_ERROR_LOW_BATTERY; the message passed is null.
                        listener.onError(-40006, null);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, every event of this job goes through printerListener to this callback.
        printer_callback = listener;

        if (printType == 0) {
            // In mode 0, onStart fires before print is requested. The queued list is flushed only
            // when print optimization is on and is not cleared afterwards, so cleanCache is needed
            // before the next job or the same entries are sent again.
            printerListener.onStart();
            mPosPrinter.setOnEventListener(mPrintEventListener);

            Logger.info(getClass(), "list_printData size" + list_printData.size());

            Logger.info(getClass(), "Property.getInstance().ifSupportPrintOptimization()：" + CapabilityConfig.getInstance().ifSupportPrintOptimization());

            if (CapabilityConfig.getInstance().ifSupportPrintOptimization()) {
                if (list_printData != null && list_printData.size() > 0) {
                    mPosPrinter.addBatchDataToCache(list_printData);
                }
            }
            mPosPrinter.print();
        } else if (printType == 1) {
            // Mode 1 hands the callback to the Printer singleton directly rather than going
            // through printerListener.
            Printer.getInstance().start(printer_callback);
        } else {

            // Mode 2 renders the layout through a callback, and the device is only touched inside
            // success. A null bitmap is routed to failure, which reports -40005, the value of
            // PRINTER_ERROR_OTHER.
            printerLayout.requestBitmap(new PrinterLayout.LayoutCallback() {
                @Override
                public void success(Bitmap bmp) {
                    if (bmp == null) {
                        failure();
                        return;
                    }
                    // Recorded for getPrintPixelHeight before the bitmap is converted and sent to
                    // the device as raw data.
                    printPixelheight = bmp.getHeight();
                    Logger.info(getClass(), "printPixelheight:" + printPixelheight);
                    byte[] data = BitmapSaver.toBytes(bmp, false);
                    printerListener.onStart();

                    mPosPrinter.setOnEventListener(mPrintEventListener);
                    mPosPrinter.addRawDataToCache(data);
                    mPosPrinter.print();
                }

                @Override
                public void failure() {
                    printerListener.onError(-40005, "PrinterLayout get bitmap error!");
                }
            });
        }

    }

    @JavascriptInterface
    public void cleanCache() {
        LogHelper.logAppended(new StringBuilder("cleanCache printType:"), printType, getClass());
        // Whatever validateNull reports is printed, and the method carries on with the reset
        // below.
        try {
            validateNull(mPosPrinter, "mPosPrinter");
        } catch (Exception e) {
            e.printStackTrace();
        }

        printPixelheight = 0;

        // Mode 0 also empties list_printData and resets index; mode 2 clears the layout's views,
        // line space and bottom space as well as the device cache; mode 1 resets the Printer
        // singleton. printParams is not touched here.
        if (printType == 0) {
            mPosPrinter.cleanCache();
            list_printData.clear();
            index = 0;
        } else if (printType == 2) {
            if (printerLayout != null) {
                printerLayout.removeAllViews();
                printerLayout.setLineSpace(0);
                printerLayout.setBottomSpace(0);
            }
            mPosPrinter.cleanCache();
        } else {
            Printer.getInstance().reset();
        }
    }

    @JavascriptInterface
    public void setPrintGray(int gray) throws Exception {

        Logger.info(getClass(), "setPrintGray printType:" + printType);
        LogUtil.log("setLineSpace gray:", gray, getClass());
        validateNull(mPosPrinter, "mPosPrinter");

        // Modes 0 and 2 set the gray level on the device; mode 1 passes the value to
        // Printer.setFeedLength instead.
        if (printType == 0 || printType == 2) {


            PosPrinter.Parameters p = mPosPrinter.getParameters();
            p.setPrintGray(gray);
            mPosPrinter.setParameters(p);

        } else {
            Printer.getInstance().setFeedLength(gray);
        }

    }

    /**
     * Adds one parsed element to the device cache according to its type code: 1 is text, 2 is the
     * next entry of images, and 3 and 4 (logged as one- and two-dimensional code images) are
     * bitmap files whose path is the element's data. Alignment codes 5, 6 and 7 map to device
     * alignments 0, 1 and 2.
     */
    private void PrintModel(@NotNull BarcodeElement element, Bitmap[] images) {
        PosPrinter.Parameters mParameters = mPosPrinter.getParameters();
        PosPrintStateInfo mPrintStateInfo = new PosPrintStateInfo();
        switch (element.getTypeCode()) {
            case 1:

                Logger.debug(getClass(), Logger.enabled, "-------增加文本打印数据------");
                Logger.debug(getClass(), Logger.enabled, "-------Add text print data------");

                Logger.debug(getClass(), Logger.enabled, "-------设置字体大小:" + element.getFontSize());
                Logger.debug(getClass(), Logger.enabled, "-------Set font size:" + element.getFontSize());
                mParameters.setFontSize(element.getFontSize());
                DataVerify.getInstance().verifyPrint(element.getFontSize()*4/3);

                Logger.debug(getClass(), Logger.enabled, "-------增加文本打印数据1------");
                Logger.debug(getClass(), Logger.enabled, "-------Add text print data1------");

                Logger.debug(getClass(), Logger.enabled, "加粗 = " + element.isBold());
                Logger.debug(getClass(), Logger.enabled, "bold = " + element.isBold());
                Logger.debug(getClass(), Logger.enabled, "斜体 = " + element.isItalic());
                Logger.debug(getClass(), Logger.enabled, "italics= " + element.isItalic());

                if (element.isBold() && element.isItalic()) {// 加粗和斜体
                    Logger.debug(getClass(), Logger.enabled, "加粗斜体 ");
                    Logger.debug(getClass(), Logger.enabled, "Bold italic ");
                    mParameters.setFontEffet(3);
                } else if (element.isBold() && !element.isItalic()) { // 加粗
                    Logger.debug(getClass(), Logger.enabled, "加粗");
                    Logger.debug(getClass(), Logger.enabled, "bold");
                    mParameters.setFontEffet(1);
                } else if (element.isItalic() && !element.isBold()) { // 斜体
                    Logger.debug(getClass(), Logger.enabled, "斜体");
                    Logger.debug(getClass(), Logger.enabled, "italic");
                    mParameters.setFontEffet(2);
                } else {// 正常
                    Logger.debug(getClass(), Logger.enabled, "正常");
                    Logger.debug(getClass(), Logger.enabled, "normal");
                    mParameters.setFontEffet(0);
                }
                // Text with any other alignment code is still added, left aligned.
                switch (element.getAlignment()) {
                    case 5:
                        mParameters.setPrintAlign(0);
                        mPosPrinter.setParameters(mParameters);
                        mPosPrinter.addTextToCurCache(element.getData());
                        Logger.debug(getClass(), Logger.enabled, "left");
                        break;
                    case 6:
                        mParameters.setPrintAlign(1);
                        mPosPrinter.setParameters(mParameters);
                        mPosPrinter.addTextToCurCache(element.getData());
                        Logger.debug(getClass(), Logger.enabled, "center");
                        break;
                    case 7:
                        mParameters.setPrintAlign(2);
                        mPosPrinter.setParameters(mParameters);
                        mPosPrinter.addTextToCurCache(element.getData());
                        Logger.debug(getClass(), Logger.enabled, "right");
                        break;
                    default:
                        mParameters.setPrintAlign(0);
                        mPosPrinter.setParameters(mParameters);
                        mPosPrinter.addTextToCurCache(element.getData());
                        Logger.debug(getClass(), Logger.enabled, "left");
                        break;
                }

                break;
            case 2:
                Logger.debug(getClass(), Logger.enabled, "-------增加JPG图片数据------");
                Logger.debug(getClass(), Logger.enabled, "-------Add JPG image data------");
                // Images are taken in order through index, and image elements beyond images.length
                // add nothing. A null entry is skipped and index still advances, so the next
                // image element takes the next entry.
                if (index < images.length) {
                    if (images[index] == null) {
                        index++;
                        break;
                    }

                    // index is advanced before use, so file names count from 1: while images[0] is
                    // read, the file is saved as jpg1.bmp.
                    index++;
                    Bitmap fixedBitmap = getFixedBitmap(images[index - 1]);
                    int width = fixedBitmap.getWidth();
                    DataVerify.getInstance().verifyPrint(fixedBitmap.getHeight()*4/3);
                    BitmapSaver.saveToFile(fixedBitmap, "jpg" + index + ".bmp");
                    jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg" + index + ".bmp";
                    Logger.debug(getClass(), Logger.enabled, "路径:" + jpg_url + " 宽度为:" + width);
                    Logger.debug(getClass(), Logger.enabled, "path:" + jpg_url + " width is:" + width);

                    if (width % 8 == 0) {
                        // An image whose alignment code is not 5, 6 or 7 is saved but not added to
                        // the cache.
                        switch (element.getAlignment()) {
                            case 5:
                                mParameters.setPrintAlign(0);
                                mPosPrinter.setParameters(mParameters);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 6:
                                mParameters.setPrintAlign(1);
                                mPosPrinter.setParameters(mParameters);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 7:
                                mParameters.setPrintAlign(2);
                                mPosPrinter.setParameters(mParameters);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;

                        }
                    }
                }
                break;
            case 4:
                Logger.debug(getClass(), Logger.enabled, "-------增加二维码图片数据------");
                Logger.debug(getClass(), Logger.enabled, "-------Add two-dimensional image data------");
                Logger.debug(getClass(), Logger.enabled, "路径:" + element.getData() + " 宽度为:" + element.getFontSize());
                Logger.debug(getClass(), Logger.enabled, "path:" + element.getData() + " width is:" + element.getFontSize());
                // For code images, getFontSize serves as the width: it must be a multiple of 8 or
                // the element is skipped, so 200 is added and 100 is not (100 % 8 = 4).
                // verifyPrint receives that width times 4/3.
                DataVerify.getInstance().verifyPrint(element.getFontSize()*4/3);

                if (element.getFontSize() % 8 == 0) {
                    switch (element.getAlignment()) {
                        case 5:
                            mParameters.setPrintAlign(0);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;
                        case 6:
                            mParameters.setPrintAlign(1);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;
                        case 7:
                            mParameters.setPrintAlign(2);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;
                    }
                }
                break;
            case 3:
                Logger.debug(getClass(), Logger.enabled, "-------增加一维码图片数据------");
                Logger.debug(getClass(), Logger.enabled, "-------Add one-dimensional image data------");
                Logger.debug(getClass(), Logger.enabled, "路径:" + element.getData() + " 宽度为:" + element.getFontSize());
                Logger.debug(getClass(), Logger.enabled, "path:" + element.getData() + " width is:" + element.getFontSize());
                // Case 3 passes getHeightOrDefault to verifyPrint rather than the width, but the
                // multiple-of-8 test still uses getFontSize.
                DataVerify.getInstance().verifyPrint(element.getHeightOrDefault()*4/3);

                if (element.getFontSize() % 8 == 0) {
                    switch (element.getAlignment()) {
                        case 5:
                            mParameters.setPrintAlign(0);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;
                        case 6:
                            mParameters.setPrintAlign(1);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;
                        case 7:
                            mParameters.setPrintAlign(2);
                            mPosPrinter.setParameters(mParameters);
                            mPosPrinter.addBmpToCurCache(element.getData());
                            break;

                    }
                }
                break;
        }


        Logger.debug(getClass(), Logger.enabled, "添加数据成功");
        Logger.debug(getClass(), Logger.enabled, "Add data success");
    }

    @JavascriptInterface
    public void refreshCallBack(PrintCallback callback) {
        // Replaces the callback without starting a job, so the events of a job already running go
        // to the new callback.
        this.printer_callback = callback;
    }

    @JavascriptInterface
    public boolean queryIfHavePaper() {
        PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
        PosPrinter.getPrinterInfo(0, mPosPrinterInfo);

        // Always queries printer 0, even after selectPosPrinter has chosen another index.
        return mPosPrinterInfo.mHavePaper > 0 ? true : false;
    }

    /**
     * 返回打印机数量
     */
    public int getPrinterNum() {
        // Queries the device on each call and does not update the cached printerNum that
        // selectPosPrinter checks.
        return PosPrinter.getNumberOfPrinters();
    }

    /**
     * 打印机选择
     *
     * @param index 打印机索引
     * @return true：成功；false：失败
     */
    public boolean selectPosPrinter(int index) {
        // Example: with printerNum 2, index 2 returns false at once and the current printer stays
        // open. printerNum is the count from the constructor or from the last getPrinterInfo call.
        if (index > printerNum - 1) {
            Logger.warn(getClass(), Logger.enabled, "选择打印机索引溢出，设备打印机数目为" + printerNum + "选择索引不能大于" + (printerNum - 1) + "选择索引" + index);
            Logger.warn(getClass(), Logger.enabled, "Select printer index overflow，the number of equipment printers is " + printerNum + "select the index cannot be greater than " + (printerNum - 1) + "choose the index " + index);
            return false;
        }
        if (null != mPosPrinter) {
            Logger.debug(getClass(), Logger.enabled, "release PosPrinter!");
            // The current handle is released before the new open, so no printer is open between
            // the release and the open below.
            mPosPrinter.release();
            mPosPrinter = null;
        }
        Logger.debug(getClass(), Logger.enabled, "selectPosPrinter [" + index + "]");
        mPosPrinter = PosPrinter.open(index);
        if (mPrinterInfo == null) {
            mPrinterInfo = new PrinterInfo(0);
        }
        PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
        if (null != mPosPrinter) {
            PosPrinter.getPrinterInfo(index, mPosPrinterInfo);
            mPrinterInfo.setType(mPosPrinterInfo.mType);
            mPrinterInfo.setName(mPosPrinterInfo.mName);
            mPrinterInfo.setMac(mPosPrinterInfo.mAddress);
            mPrinterInfo.setId(index);
            return true;
        } else {
            // When the requested index cannot be opened, printer 0 is reopened and mPrinterInfo
            // describes it, but the result is still false.
            mPosPrinter = PosPrinter.open(0);
            PosPrinter.getPrinterInfo(0, mPosPrinterInfo);
            mPrinterInfo.setType(mPosPrinterInfo.mType);
            mPrinterInfo.setName(mPosPrinterInfo.mName);
            mPrinterInfo.setMac(mPosPrinterInfo.mAddress);
            mPrinterInfo.setId(0);
            return false;
        }
    }

    /**
     * 返回当前打印机信息
     */
    public PrinterInfo getPrinterInfoForNow() {
        // Filled only on first use and only for printer 0; later changes come from
        // selectPosPrinter.
        if (mPrinterInfo == null) {
            //如果打印机数量大于1时，默认选择index为0的打印机
            mPrinterInfo = new PrinterInfo(0);
            PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
            PosPrinter.getPrinterInfo(0, mPosPrinterInfo);
            mPrinterInfo.setType(mPosPrinterInfo.mType);
            mPrinterInfo.setName(mPosPrinterInfo.mName);
            mPrinterInfo.setMac(mPosPrinterInfo.mAddress);
            mPrinterInfo.setId(0);
        }
        return mPrinterInfo;
    }

    /**
     * 获取设备支持的打印机信息列表
     *
     * @return 打印机信息列表，无打印机时返回null
     */
    public List<PrinterInfo> getPrinterInfo() {
        List<PrinterInfo> printerInfoList = new ArrayList<PrinterInfo>();

        // Refreshes printerNum, which moves the bound that selectPosPrinter checks.
        printerNum = PosPrinter.getNumberOfPrinters();
        if (printerNum > 0) {
            Logger.debug(getClass(), Logger.enabled, "getNumberOfPrinters numOfPrinter= " + printerNum);
            for (int i = 0; i < printerNum; i++) {
                PosPrinterInfo mPosPrinterInfo = new PosPrinterInfo();
                PrinterInfo printerInfo = new PrinterInfo(0);
                PosPrinter.getPrinterInfo(i, mPosPrinterInfo);
                Logger.debug(getClass(), Logger.enabled, "i = " + i + ", info= " + mPosPrinterInfo.toString());
                // The fields are set directly here, while the other methods go through the
                // setters.
                printerInfo.type = mPosPrinterInfo.mType;
                printerInfo.name = mPosPrinterInfo.mName;
                printerInfo.mac = mPosPrinterInfo.mAddress;
                printerInfo.id = i;
                printerInfoList.add(printerInfo);
            }
        } else {
            return null;
        }
        return printerInfoList;
    }

    public int getPrintPixelHeight() {
        // Returns -1 outside mode 2; in mode 2 it is 0 after cleanCache until beginPrint has
        // rendered a layout bitmap.
        return printType == 2 ? printPixelheight : -1;
    }

    public Bitmap getPrintBitmap() throws Exception {
        // Only mode 2 has a rendered layout; null is returned when no layout exists.
        if (printType != 2) {
            throw new Exception("Not PRINTERLAYOUT_TYPESETTING, Do not support get Bitmap");
        }

        return printerLayout != null ? printerLayout.getBitmap() : null;
    }

    /**
     * 释放打印机
     */
    public void release() {
        // The handle is released but the field keeps its reference.
        if (mPosPrinter != null) {
            mPosPrinter.release();
        }
    }


    /**
     * Print, printNoFeed and beginPrint install it on the device before each print in modes 0 and
     * 2.
     */
    PosPrinter.EventListener mPrintEventListener = new PosPrinter.EventListener() {

        public void onCursorChanged(PosPrinter posPrinter, int cursorPos, int pixelPos, int rowIndex, int colIndex) {
        }

        public void onError(final PosPrinter posPrinter, final int errCode, final int recoverability) {
            Logger.debug(getClass(), Logger.enabled, "打印onError返回" +
                    " status = " + errCode + " extra = " + recoverability);
            Logger.debug(getClass(), Logger.enabled, "Print onError to return" +
                    " status = " + errCode + " extra = " + recoverability);


            // Device error codes map as follows: 1 is over heat, 2 is no paper, 4 becomes
            // LOW_BATTERY when recoverability is 8 and STATE otherwise, 6 and 8 become
            // LOW_BATTERY, and any other code becomes OTHER.
            switch (errCode) {
                case 1: {
                    printerListener.onError(PRINTER_ERROR_OVER_HEAT, "Printer overheat");
                }
                break;

                case 2: {
                    printerListener.onError(PRINTER_ERROR_NO_PAPER, "Printer needs paper");
                }
                break;
                case 4: {
                    if (recoverability == 8) {
                        printerListener.onError(PRINTER_ERROR_LOW_BATTERY, "The battery doesn't exist");
                    } else {
                        printerListener.onError(PRINTER_ERROR_STATE, "The printer state is error");
                    }
                }
                break;
                case 6:
                case 8: {
                    printerListener.onError(PRINTER_ERROR_LOW_BATTERY, "The battery doesn't exist");
                }
                break;

                default: {
                    printerListener.onError(PRINTER_ERROR_OTHER, "Other errors");
                }
                break;

            }

            Logger.debug(getClass(), Logger.enabled, "finishBroadcast---");
            Logger.debug(getClass(), Logger.enabled, "unregister");
            // Step printing is turned back on after any error, as it is on the finish path in
            // onInfo.
            setPrintStepEnable(true);

        }

        public void onInfo(final PosPrinter posPrinter, final int status, final int extra) {

            final PosPrintStateInfo printStateInfo = new PosPrintStateInfo();
            // The state is read from mPosPrinter, not from the posPrinter argument, and the status
            // and extra arguments are only logged.
            mPosPrinter.getPrintStateInfo(printStateInfo);
            int printStatus = printStateInfo.mState;


            Logger.debug(getClass(), Logger.enabled, "打印onInfo返回 status = " + printStatus
                    + " what = " + status + " extra = " + extra);
            Logger.debug(getClass(), Logger.enabled, "Print onInfo to return status = " + printStatus
                    + " what = " + status + " extra = " + extra);

            // 只有状态为1时视为打印完成
            if (printStatus != 1) {
                return;
            }
            // onFinish runs before step printing is turned back on, so the callback runs while it
            // is still off.
            printerListener.onFinish();

            setPrintStepEnable(true);

        }

    };
}
