package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pos.sdk.printer.PosPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callback.PrintCallback;

/**
 * Printing a JSON receipt ("spos" lines) through the printer binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterBinderTest extends BinderTestBase {

    private static class Progress implements PrintCallback {
        final List<String> steps = new ArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);

        @Override
        public void onStart() {
            steps.add("start");
        }

        @Override
        public void onFinish() {
            steps.add("finish");
            end.countDown();
        }

        @Override
        public void onError(int code, String message) {
            steps.add("error " + code);
            end.countDown();
        }
    }

    private static final String RECEIPT = "{\"spos\":["
            + "{\"content-type\":\"txt\",\"content\":\"SALE\",\"size\":\"3\",\"position\":\"center\",\"offset\":\"0\",\"bold\":\"1\",\"italic\":\"0\",\"height\":\"-1\"},"
            + "{\"content-type\":\"txt\",\"content\":\"AMOUNT 15.00\",\"size\":\"2\",\"position\":\"left\",\"offset\":\"0\",\"bold\":\"0\",\"italic\":\"0\",\"height\":\"-1\"}"
            + "]}";

    @Test
    public void aJsonReceiptIsPrintedLineByLine() throws Exception {
        PosPrinter.paperOut = false;
        synchronized (PosPrinter.printed) {
            PosPrinter.printed.clear();
        }
        Progress p = new Progress();
        services.getPrinter().print(RECEIPT, null, p);
        assertTrue(p.end.await(5, TimeUnit.SECONDS));
        assertEquals("start", p.steps.get(0));
        assertEquals("finish", p.steps.get(p.steps.size() - 1));
        List<String> printed = new ArrayList<>(PosPrinter.printed);
        assertTrue(printed.toString(), printed.get(0).startsWith("T:1:") && printed.get(0).endsWith(":SALE"));
        assertTrue(printed.toString(), printed.get(1).startsWith("T:0:") && printed.get(1).endsWith(":AMOUNT 15.00"));
    }

    @Test
    public void aPrinterWithoutPaperReportsTheError() throws Exception {
        PosPrinter.paperOut = true;
        try {
            Progress p = new Progress();
            services.getPrinter().print(RECEIPT, null, p);
            assertTrue(p.end.await(5, TimeUnit.SECONDS));
            assertEquals("error " + PrinterBinder.PRINTER_ERROR_NO_PAPER, p.steps.get(p.steps.size() - 1));
        } finally {
            PosPrinter.paperOut = false;
        }
    }

    @Test
    public void aReceiptThatIsNotJsonReportsAnError() throws Exception {
        Progress p = new Progress();
        services.getPrinter().print("SALE 15.00", null, p);
        assertTrue(p.end.await(5, TimeUnit.SECONDS));
        assertEquals("error " + PrinterBinder.PRINTER_ERROR_OTHER, p.steps.get(p.steps.size() - 1));
    }

    @Test
    public void withTheInstructionSetTheReceiptGoesToTheSecurityProcessorAsRasterFrames() throws Exception {
        com.pos.sdk.accessory.PosAccessoryManager sp = com.pos.sdk.accessory.PosAccessoryManager.getDefault();
        sp.paperOut = false;
        PrinterBinder printer = services.getPrinter();
        printer.setPrintTypesettingType(1);
        assertEquals(1, printer.getPrintTypesettingType());
        sp.clearRecords();
        Progress p = new Progress();
        printer.print(RECEIPT, null, p);
        assertTrue(p.end.await(10, TimeUnit.SECONDS));
        assertEquals("finish", p.steps.get(p.steps.size() - 1));
        int rows = 0;
        for (byte[] frame : new ArrayList<>(sp.printedFrames)) {
            if (frame[4] == 50) {
                rows += (frame.length - 8) / 48;
            }
        }
        // two text lines of 16-dot rows (zoomed by the font size) plus line spacing
        assertTrue("rows " + rows, rows >= 32);
    }
}
