/*
 * Prints a text receipt, turning markers at the start of each line into bold text, larger sizes
 * and images. print loads a font from the app assets, splits the text into CRLF lines, and has
 * fillPrinter queue images and text lines on the printer before startPrint runs the job. The
 * calling thread then polls printingFinished, which the print listener sets, and maps the
 * listener's error code to a PrintException. Text lines are grouped into segments that share state
 * and size and are handed to the printer every 128 lines and after the last line.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.pos.sdk.printer.PrinterClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger;

import app.ui2.Alignment;
import printing.PrintImage;
import printing.PrintLine;
import printing.PrintListener;

public class CheckPrinter implements BaseCheckPrinter {
    private final String TAG = CheckPrinter.class.getCanonicalName();
    private final PrinterClient printer;

    /**
     * Shared between the thread in print and the print listener callbacks.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);

    public enum State {
        NORMAL, BOLD, IMAGE
    }
    private static final int MAX_LINES = 128;

    public CheckPrinter(PrinterClient printer) {
        this.printer = printer;
    }

    @Override
    public void open() {
    }

    @Override
    public boolean isPaperMissing() {
        // Uses the same status code 32 that print maps to paper out when it comes from
        // onPrintError.
        return printer.getStatus() == 32;
    }

    @Override
    public void print(Context context, String printData) throws PrintException {
        // Cleared before the job starts so that a finished earlier job does not end the wait loop
        // at once.
        printingFinished.set(false);
        printer.reset();
        // Font setup failures are only logged, and printing goes on.
        setTypeface(context);
        // One trailing CRLF is dropped first and the -1 limit keeps any other trailing empty
        // lines, so "A\r\nB\r\n" becomes ["A", "B"] and "A\r\nB\r\n\r\n" becomes ["A", "B", ""].
        String body = printData.endsWith("\r\n") ? printData.substring(0, printData.length() - 2) : printData;
        List<String> lines = Arrays.asList(body.split("\r\n", -1));
        fillPrinter(lines, context);
        // Stays 0 unless onPrintError sets it, so onPrintFinish counts as success, and so does
        // onPrintError with code 0.
        AtomicInteger printResult = new AtomicInteger();
        printer.startPrint(new Bundle(), new PrintListener.Stub() {
            @Override
            public void onPrintFinish() throws RemoteException {
                printingFinished.set(true);
            }

            @Override
            public void onPrintError(int code, String message) throws RemoteException {
                printingFinished.set(true);
                printResult.set(code);
            }
        });

        // Polls every 100 ms until a callback ends the loop. An interrupt is logged and ends the
        // wait with a broken printer error.
        while (!printingFinished.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        }

        // 32: paper out
        if (printResult.get() == 32) {
            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        }

        // 16: overheat
        if (printResult.get() == 16) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);

        }

        // any other error
        if (printResult.get() != 0) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    @Override
    public void close() {
    }

    /**
     * Reads markers in this order: '!' gives bold size 28, '#' bold size 48, '&' bold with the
     * size kept, '~' an image file and '$' a base64 image. They can stack, so "!&Total" prints
     * "Total" bold at 28 and "!#X" prints "X" bold at 48. Plain lines are normal at 18. Images are
     * added to the printer as soon as their line is read, while text lines are added only when
     * their batch is flushed.
     */
    private void fillPrinter(List<String> lines, Context context) {
        int lineCounter = 0;
        List<Pair<State, StringBuilder>> segments = new ArrayList<>();
        List<Integer> segmentSizes = new ArrayList<>();
        State prevState = State.NORMAL;
        // Starting at NORMAL and 18 means a plain first line causes no state change, so the
        // empty-list check below opens its segment.
        int prevSize = 18;
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            lineCounter++;
            State state = State.NORMAL;
            int size = 18;
            String s = lines.get(lineIndex);
            // Stays "" when no file is looked up, becomes null when the '~' file is missing or the
            // '$' decode fails, and holds the path when a file image was added.
            String imagePath = "";
            if (!s.isEmpty()) {
                if (s.charAt(0) == '!') {
                    s = s.substring(1);
                    state = State.BOLD;
                    size = 28;
                }
                if (!s.isEmpty() && s.charAt(0) == '#') {
                    s = s.substring(1);
                    state = State.BOLD;
                    size = 48;
                }
                if (!s.isEmpty() && s.charAt(0) == '&') {
                    s = s.substring(1);
                    state = State.BOLD;
                }
                if (!s.isEmpty() && s.charAt(0) == '~') {
                    // All '~' are removed and the rest trimmed, so "~ logo.png ~" gives "logo.png"
                    // and the path filesDir + "/conffiles/logo.png".
                    s = s.substring(1).replace("~", "").trim();
                    imagePath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + s;

                    state = State.IMAGE;
                    // Emptied so that the '$' check below is skipped for this line.
                    s = "";

                    File file = new File(imagePath);
                    if (file.exists()) {
                        Bitmap textLineBitmap = BitmapFactory.decodeFile(imagePath);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as PNG bytes for PrintImage and recycled once
                        // the bytes are taken.
                        textLineBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        textLineBitmap.recycle();

                        PrintImage image = new PrintImage();
                        image.data = bytes;
                        image.alignment = Alignment.CENTER;
                        printer.addImage(image);
                        s = "";
                    } else {
                        imagePath = null;
                    }
                }
                if (!s.isEmpty()) {
                    if (s.charAt(0) == '$') {
                        // All '$' are removed and the rest trimmed before it is decoded as base64;
                        // a null bitmap means no image is added.
                        s = s.substring(1).replace("$", "").trim();
                        Bitmap textLineBitmap = BitmapUtils.initFromBase64(s);
                        state = State.IMAGE;
                        if (textLineBitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            textLineBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            textLineBitmap.recycle();
                            PrintImage image = new PrintImage();
                            image.data = bytes;
                            image.alignment = Alignment.CENTER;
                            printer.addImage(image);
                            s = "";
                        } else {
                            imagePath = null;
                        }
                    }
                }
            }
            // A new segment starts for each found image and on every change of state or size; the
            // first line always opens one.
            if (state == State.IMAGE && imagePath != null) {
                segments.add(new Pair<>(state, new StringBuilder()));
            } else if (state != prevState || size != prevSize) {
                segments.add(new Pair<>(state, new StringBuilder()));
            }
            // Opens the first segment, and the first one after each flush clears the list when the
            // next line keeps the same state and size.
            if (segments.size() == 0) {
                segments.add(new Pair<>(state, new StringBuilder()));
            }
            // Keeps segmentSizes parallel to segments, one entry per segment, holding the size of
            // the line that opened it.
            if (segmentSizes.size() < segments.size()) {
                segmentSizes.add(size);
            }
            if (state != State.IMAGE) {
                segments.get(segments.size() - 1).second.append(s);
                // A line of up to 32 characters is padded to 32 and ends with a newline, so an
                // empty line becomes 32 spaces; a longer line gets no newline and joins the next
                // text of the same segment on one printed line.
                if (s.length() <= CUSTOM_SIZE) {
                    if (s.length() < CUSTOM_SIZE) {
                        segments.get(segments.size() - 1).second.append(getSpaces(s));
                    }
                    segments.get(segments.size() - 1).second.append("\n");
                }
            }
            // Each buffered line uses the size of its segment; bold follows each segment's state.
            if (lineCounter % MAX_LINES == 0 || lineCounter == lines.size()) {
                for (int k = 0; k < segments.size(); k++) {
                    Pair<State, StringBuilder> segment = segments.get(k);
                    // An image segment has an empty buffer, and "".split("\n") gives one empty
                    // string, so each such segment adds one empty text line.
                    for (String line : segment.second.toString().split("\n")) {
                        PrintLine t = new PrintLine();
                        t.alignment = Alignment.CENTER;
                        t.bold = segment.first == State.BOLD;
                        t.textSize = segmentSizes.get(k);
                        t.setText(line);
                        printer.addLine(t);
                    }
                }
                printingFinished.set(false);
                segments.clear();
                segmentSizes.clear();
            }
            // These carry over a flush, which is why the empty-list check is needed after segments
            // are cleared.
            prevState = state;
            prevSize = size;
        }
    }

    private final int CUSTOM_SIZE = 32;

    /**
     * Returns 32 minus the length in spaces and none for 32 or more, so "Total" gets 27.
     */
    private StringBuilder getSpaces(String s) {
        StringBuilder result = new StringBuilder();
        for (int i = s.length(); i < CUSTOM_SIZE; i++) {
            result.append(" ");
        }
        return result;
    }

    /**
     * Reads 100 bytes at a time and stops when read returns 0 or less.
     */
    private static byte[] inputStream2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        int len;
        while ((len = inStream.read(buf, 0, 100)) > 0) {
            byteArrayOutputStream.write(buf, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The asset font is read on every call but written to FONT_FULL_NAME only if no file is there
     * yet, so an existing file is kept as is. Both typeface keys then point at that file, and any
     * exception is logged and swallowed.
     */
    private void setTypeface(Context context) {
        try {
            InputStream fontStream = context.getAssets().open(FONT_FILE_NAME);
            byte[] buff;
            try {
                buff = inputStream2byte(fontStream);
            } finally {
                fontStream.close();
            }
            File filePath = new File(FONT_FULL_NAME);
            if (!filePath.exists()) {
                filePath.createNewFile();
                FileOutputStream stream = new FileOutputStream(filePath);
                stream.write(buff);
                stream.close();
            }

            Bundle bundle = new Bundle();
            bundle.putString(TAG_PRINT_TYPEFACE_CN, FONT_FULL_NAME);
            bundle.putString(TAG_PRINT_TYPEFACE_EN, FONT_FULL_NAME);
            printer.setConfig(bundle);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    private static final String FONT_FULL_NAME = "mnt/sdcard/addTestData.ttf";
    private static final String FONT_FILE_NAME = "cour2.ttf";
    private static final String TAG_PRINT_TYPEFACE_CN = "TAG_PRINT_TYPEFACE_CN";
    private static final String TAG_PRINT_TYPEFACE_EN = "TAG_PRINT_TYPEFACE_EN";
}
