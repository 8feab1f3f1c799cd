package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.printer2.DotMatrixGlyphConverter;
import app.printer2.FontConfig;
import app.printer2.FontType;
import app.printer2.PrintElement;
import usbprinter.UsbPrinterStandIn;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A receipt goes to the USB printer; its paper status decides the job's result. */
@RunWith(RobolectricTestRunner.class)
public class PrinterDeviceTest {

    static int print(PrinterDevice printer) throws InterruptedException {
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        printer.initPrinter();
        printer.appendPrnStr("SALE 15.00");
        printer.appendQRCode("https://127.0.0.1/r/1", 4);
        assertEquals(0, printer.startPrint((code, data) -> result.add(code)));
        Integer code = result.poll(5, TimeUnit.SECONDS);
        return code == null ? Integer.MIN_VALUE : code;
    }

    @Test
    public void receiptIsPrintedAndAPaperOutStatusFailsTheJob() throws Exception {
        UsbPrinterStandIn usb = new UsbPrinterStandIn();
        PrinterDevice printer = new PrinterDevice();
        assertEquals(0, printer.open(usb));

        assertEquals(0, print(printer));
        assertTrue(usb.printed.toString(), usb.printed.toString().contains("SALE 15.00\n"));
        assertEquals(1, usb.qrCodes);
        assertEquals(1, usb.alignment);
        assertEquals(0, printer.getStatus());

        usb.paperOut = true;
        assertEquals(-1005, print(printer));
        assertEquals(-1005, printer.getStatus());
    }

    @Test
    public void aDotMatrixLineMeasuresAsciiWithTheAsciiFontAndChineseWithTheChineseFont() {
        PrintElement element = new PrintElement();
        element.setFont(new FontConfig(FontType.ASC_SONG_12X24, FontType.CH_SONG_24X24));
        assertEquals(12 + 12 + 24, new DotMatrixGlyphConverter().textWidth(null, element, "OK\u4e2d"));
    }
}
